/*
 * Builds the call UI's navigation graph. It copies the caller's title, view type and default
 * audio/video choices into a shared ConsentScreenViewModel and gives that view model the nav
 * controller so it can move between screens. It then picks a start screen from the view type and
 * registers one route per screen with an AnimatedNavHost. Only the consent sheet is passed the
 * view model; the other screens take no arguments.
 */
@file:OptIn(androidx.compose.animation.ExperimentalAnimationApi::class)

package com.zoho.rtcp_ui.ui.navigation

import android.util.Log
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.zoho.rtcp_ui.ui.ActiveGridScreenUI
import com.zoho.rtcp_ui.ui.ActiveSpeakerScreenUI
import com.zoho.rtcp_ui.ui.ConsentScreenBottomSheet
import com.zoho.rtcp_ui.ui.HostWaitingRoomScreenUI
import com.zoho.rtcp_ui.ui.InviteesWaitingRoomScreenUI
import com.zoho.rtcp_ui.ui.ParticipantsListScreenUI
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens.AssignHostAndLeaveScreen
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens.ConnectedScreens
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens.ConsentScreen
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens.GridScreen
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens.HostWaitingRoomScreen
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens.InviteesWaitingRoomScreen
import com.zoho.rtcp_ui.ui.navigation.GroupCallScreens.ParticipantListScreen
import com.zoho.rtcp_ui.ui.viewmodel.ConsentScreenViewModel

@Composable
internal fun UINavigation(
    title: String?,
    viewType: String,
    enableAudio: Boolean?,
    enableVideo: Boolean?,
    allowDisplayNameEdit: Boolean?
) {

    /*
    * Creating ConsentScreenViewModel
    */
    val viewModel = viewModel<ConsentScreenViewModel>()

    /*
    * Passing the view type, meeting title and the default audio and video states to the view model
    */
    viewModel.viewType = viewType
    // These writes run on every recomposition. A null title becomes an empty string, and null
    // audio or video flags default to enabled.
    viewModel.meetingTitle.value = title ?: ""
    viewModel.defaultAudioEnabled.value = enableAudio ?: true
    viewModel.defaultVideoEnabled.value = enableVideo ?: true


    // The remembered controller survives recomposition, so updateNavController receives the same
    // instance on every pass.
    val navController = rememberAnimatedNavController()

    /*
    * updating this NavController which helps to navigate screen to screen
    */
    viewModel.updateNavController(navController)

    // The match is exact and case-sensitive. "CONNECTED", "JOINWITHOUTCONSENT" and
    // "CREATEWITHOUTCONSENT" skip consent and start in the connected screen. "WAITING" starts in
    // the invitee waiting room. Any other string, including a lowercase "connected", opens the
    // consent screen.
    val startDestination = when (viewType) {
        "CONNECTED" -> ConnectedScreens
        "JOINWITHOUTCONSENT" -> ConnectedScreens
        "WAITING" -> InviteesWaitingRoomScreen
        "CREATEWITHOUTCONSENT" -> ConnectedScreens
        else -> {
            ConsentScreen
        }
    }

    // Logs once per recomposition of this composable.
    Log.d("UIRecomposition", "recomposition in uinavigation ")

    // All four transition lambdas return None, so pushing or popping a screen swaps it instantly
    // with no animation.
    AnimatedNavHost(
        navController = navController,
        startDestination = startDestination.route,
        enterTransition = {
            EnterTransition.None
        },
        exitTransition = {
            ExitTransition.None
        },
        popEnterTransition = {
            EnterTransition.None
        },
        popExitTransition = {
            ExitTransition.None
        }
    ) {
        composable(ConsentScreen.route) {
            ConsentScreenBottomSheet(viewModel)
        }

        composable(
           ConnectedScreens.route
        ){
            ActiveSpeakerScreenUI()
        }
        composable(AssignHostAndLeaveScreen.route) {
            // The name is fully qualified because the imported GroupCallScreens entry
            // AssignHostAndLeaveScreen would otherwise shadow this composable.
            com.zoho.rtcp_ui.ui.AssignHostAndLeaveScreen()
        }

        composable(ParticipantListScreen.route) {
            ParticipantsListScreenUI()
        }

        composable(GridScreen.route) {
            ActiveGridScreenUI()
        }

        composable(HostWaitingRoomScreen.route) {
            HostWaitingRoomScreenUI()
        }

        composable(InviteesWaitingRoomScreen.route) {
            InviteesWaitingRoomScreenUI()
        }
    }

}
