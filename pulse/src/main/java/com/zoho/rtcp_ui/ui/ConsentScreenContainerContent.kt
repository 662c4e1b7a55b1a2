/*
 * Draws a full-size card with a rounded listCardBackground and a Surface, holding a small
 * translucent chip whose label switches between "EN" and "HI" on each tap. The toggle flag is
 * remembered per current locale, so a locale change reported by the configurations supplier resets
 * it. The label is derived from that flag.
 */
package com.zoho.rtcp_ui.ui

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.zoho.rtcp_ui.ui.theme.listCardBackground
import com.zoho.rtcplatform.meetingsclient.domain.entities.RTCPMeetingsConfigurations

private class ConsentScreenContainerContent(
    private val getCurrentBitmap: (channelId: String) -> Bitmap?,
    private val currentConfigurations: () -> RTCPMeetingsConfigurations,
    private val showVideo: MutableState<Boolean>,
    private val thisBoxWithConstraints: BoxWithConstraintsScope
) {
    @Composable
    operator fun invoke() {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    listCardBackground,
                    RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // The flag is keyed on the locale: when currentConfigurations() reports a different
            // currentLocale on recomposition, a fresh false flag replaces the old one and the chip
            // falls back to "EN".
            val showTranslationBox = remember(currentConfigurations.invoke().currentLocale) {
                mutableStateOf(false)
            }

            // The label is derived from the flag and re-run only when the flag changes: false maps
            // to "EN" and true to "HI".
            val language = remember(showTranslationBox.value) {
                if (showTranslationBox.value) {
                    "HI"
                } else {
                    "EN"
                }
            }

            Surface(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                Box(
                    contentAlignment = Alignment.BottomStart,
                    modifier = Modifier.wrapContentSize()
                ) {
                    // Language toggle chip
                    Box(
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.5F), CircleShape)
                            .wrapContentSize()
                            .clickable {
                                // Padding comes after clickable in the chain, so the tap target
                                // includes it. The circular background, applied first, spans the
                                // whole padded chip.
                                showTranslationBox.value = !showTranslationBox.value
                            }
                            .padding(start = 8.dp, end = 8.dp, top = 4.dp, bottom = 4.dp),
                        Alignment.Center
                    ) {
                        // Converting 10.dp through the local density yields an sp value that
                        // cancels the user's font scale, so the label keeps the same physical size
                        // whatever the text settings are.
                        Text(
                            text = language,
                            modifier = Modifier.wrapContentSize(),
                            fontSize = with(LocalDensity.current) { 10.dp.toSp() },
                            color = Color.White
                        )
                    }
                }
            }
        }
    }
}
