/*
 * Shows a screen saying an application cannot be opened, with its icon, its name and a two-line
 * message chosen by the app's category. The application comes from the intent extra, or else from
 * the framework's current application. If neither exists, the activity finishes at once. The icon
 * is a rounded background tinted with the app's theme color. It holds either a glyph from a brand
 * icon font or the app's icon text in upper case. The close control finishes the activity.
 */
package com.zoho.creator.a

import android.os.Build
import android.os.Bundle
import android.view.View
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import androidx.core.content.ContextCompat
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.TypefaceManager
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import java.util.Locale

class ApplicationNotAccessibleErrorScreenActivity : ZCBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_for_application_not_accessible_error_screen)

        // The intent extra takes priority, and getCurrentApplication is only the fallback.
        var zcApplication = intent.getParcelableExtra<ZCApplication>("ZC_APPLICATION")
        if (zcApplication == null) {
            zcApplication = ZOHOCreator.getCurrentApplication()
        }
        if (zcApplication == null) {
            finish()
            return
        }

        val appIconTextView = findViewById<ZCCustomTextView>(R.id.app_inaccessible_error_screen_app_icon_text_view)
        val appNameTextView = findViewById<ZCCustomTextView>(R.id.app_inaccessible_error_screen_app_name_text_view)
        val closeButton = findViewById<View>(R.id.app_inaccessible_error_screen_close_icon_layout)
        val errorLine1TextView = findViewById<ZCCustomTextView>(R.id.app_inaccessible_error_screen_error_line_1_text_view)
        val errorLine2TextView = findViewById<ZCCustomTextView>(R.id.app_inaccessible_error_screen_error_line_2_text_view)

        val appIconLayerDrawable=(ContextCompat.getDrawable(this, R.drawable.round_corner_app_icon)!! as LayerDrawable)
        // mutate() gives this drawable its own state, so tinting the shape below does not change
        // other drawables loaded from the same resource.
        appIconLayerDrawable.mutate()
        val themeColor=ZCBaseUtil.getThemeColor(zcApplication.themeColorFromResponse, this, true)
        val appIconGradientDrawable=appIconLayerDrawable.findDrawableByLayerId(R.id.shape_app_icon)!! as GradientDrawable
        appIconGradientDrawable.setColor(themeColor)
        // 10 dp converted to pixels: at density 3.0 the corner radius is 30 px.
        appIconGradientDrawable.cornerRadius=(10 * resources.displayMetrics.density)
        appIconTextView.text=zcApplication.appIconText
        if(zcApplication.appIconType==1){
            // Icon text names a glyph string resource of the brand icon font
            val exactBackgroundImageIconName=zcApplication.appIconText!!.replace("-", "_")
            val exactBackgroundImageIconTTFFileName="zc-app-brand-icons.ttf"
            appIconTextView.typeface=TypefaceManager.getFontIconTypeFaceForTTFFile(this, exactBackgroundImageIconTTFFileName)
            var backgroundImageIconText=""
            // getIdentifier returns 0 when no string has that name, so the icon is left blank
            // rather than showing the raw icon text.
            val resourceId=resources.getIdentifier(exactBackgroundImageIconName, "string", packageName)
            if (resourceId != 0) {
                try {
                    backgroundImageIconText=resources.getString(resourceId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            appIconTextView.text=backgroundImageIconText
            appIconTextView.textSize=(40f)
        }else{
            appIconTextView.textSize=(32f)
            // The setTextAppearance(int) overload exists only from API 23, so older versions use
            // the overload that takes a Context.
            if (Build.VERSION.SDK_INT >=23) {
                appIconTextView.setTextAppearance(android.R.attr.textAppearanceMedium)
            }else{
                appIconTextView.setTextAppearance(this, android.R.attr.textAppearanceMedium)
            }
            // Upper-casing follows the device's default locale, so the same icon text can appear
            // differently under locales such as Turkish.
            appIconTextView.text=zcApplication.appIconText!!.uppercase(Locale.getDefault())
        }
        appIconTextView.background=(appIconLayerDrawable)
        appNameTextView.text=zcApplication.appName

        // Categories 1 and 3 get the admin wording, and every other value, including unknown ones,
        // gets the shared-user wording.
        if(zcApplication.appCategory==1 || zcApplication.appCategory==3){
            errorLine1TextView.text=(resources.getString(R.string.app_not_accessible_error_screen_error_line_1_for_admin))
            errorLine2TextView.text=(resources.getString(R.string.app_not_accessible_error_screen_error_line_2_for_admin))
        }else{
            errorLine1TextView.text=(resources.getString(R.string.app_not_accessible_error_screen_error_line_1_for_shared_user))
            errorLine2TextView.text=(resources.getString(R.string.app_not_accessible_error_screen_error_line_2_for_shared_user))
        }

        closeButton.setOnClickListener { finish() }
    }

}
