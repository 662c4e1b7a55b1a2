/*
 * Route strings for the meeting screens. Each object carries one fixed route that navigation
 * matches on, so no two routes may share a string.
 */
package com.zoho.rtcp_ui.ui.navigation

/**
 * The routes of the meeting screens that UINavigation hosts.
 */
sealed class GroupCallScreens(val route: String) {
    object ConsentScreen : GroupCallScreens("consent")
    object ConnectedScreens : GroupCallScreens("connected")
    object AssignHostAndLeaveScreen : GroupCallScreens("assign_host_and_leave")
    object ParticipantListScreen : GroupCallScreens("participants")
    object GridScreen : GroupCallScreens("grid")
    object HostWaitingRoomScreen : GroupCallScreens("host_waiting_room")
    object InviteesWaitingRoomScreen : GroupCallScreens("invitees_waiting_room")
}
