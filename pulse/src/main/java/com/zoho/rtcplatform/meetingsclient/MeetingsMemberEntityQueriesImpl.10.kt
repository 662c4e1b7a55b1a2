package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries

/**
 * Runs the write statements on MeetingsMemberEntity through the shared driver and tells the listed
 * observable queries to re-run. Through TransacterImpl, notifications raised inside a transaction
 * wait until it commits.
 */
internal class MeetingsMemberEntityQueriesImpl(
    internal val database: RTCPMeetingsDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), MeetingsMemberEntityQueries {

    /**
     * Only rows whose viewType is 'user' are changed, so other rows for the same confId and userId
     * keep their audioEnabled value.
     */
    override fun updateMicStatus(audioEnabled: Boolean, confId: String, userId: String) {
        driver.execute(
            -1290266366,
            """UPDATE MeetingsMemberEntity SET audioEnabled = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""",
            3
        ) {
            // SQLite has no boolean type, so the flag is stored as 1 or 0.
            bindLong(1, if (audioEnabled) 1L else 0L)
            bindString(2, confId)
            bindString(3, userId)
        }
        // The same identifier as the statement keys this notification. The list also holds queries
        // from requestMemberEntityQueries and spotLightMemberEntityQueries, so their observers
        // re-run after this write too.
        notifyQueries(-1290266366) {
            database.requestMemberEntityQueries.getRequestMembersList +
                    database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone +
                    database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone +
                    database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember +
                    database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone +
                    database.meetingsMemberEntityQueries.getSecondaryAdminUserIds +
                    database.meetingsMemberEntityQueries.getStageMembers +
                    database.meetingsMemberEntityQueries.getMeetingMembersCount +
                    database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone +
                    database.spotLightMemberEntityQueries.getSpotLightMembersList +
                    database.meetingsMemberEntityQueries.getGridMembers +
                    database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds +
                    database.meetingsMemberEntityQueries.isMemberAlreadyParticipant +
                    database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers +
                    database.meetingsMemberEntityQueries.getVideoStatusById +
                    database.meetingsMemberEntityQueries.getMeetingMemberById +
                    database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole +
                    database.meetingsMemberEntityQueries.getScreenShare +
                    database.meetingsMemberEntityQueries.getMemberRoleById +
                    database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage +
                    database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList +
                    database.meetingsMemberEntityQueries.getMeetingMembers +
                    database.meetingsMemberEntityQueries.getGridPageCount +
                    database.meetingsMemberEntityQueries.getAudioStatusById +
                    database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable +
                    database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins +
                    database.meetingsMemberEntityQueries.getAdminsUserIds
        }
    }

    override fun disableMicStatusForAll(confId: String, excludedUserIds: Collection<String>) {
        // Builds one placeholder per excluded id, for example "(?,?)" for two ids, which is
        // spliced into the NOT IN clause.
        val excludedUserIdsIndexes = createArguments(count = excludedUserIds.size)
        // The SQL text changes with the number of excluded ids, so it is run with a null
        // identifier and never reuses a cached prepared statement. The parameter count is one for
        // confId plus one per excluded id: two excluded ids give 3.
        driver.execute(
            null,
            """UPDATE MeetingsMemberEntity SET audioEnabled = 0 WHERE confId = ? AND viewType = 'user' AND userId NOT IN $excludedUserIdsIndexes""",
            excludedUserIds.size + 1
        ) {
            // Parameters are 1-based, so confId takes slot 1 and the excluded ids take slots 2
            // onward in iteration order.
            bindString(1, confId)
            // The excluded ids follow the confId parameter
            excludedUserIds.forEachIndexed { index, element ->
                bindString(index + 2, element)
            }
        }
        // Any query that reads audioEnabled must be in this list, or its observers keep showing
        // the old mic state after the bulk mute. The identifier here differs from the statement's
        // null identifier and only keys this notification.
        notifyQueries(-1942394985) {
            database.requestMemberEntityQueries.getRequestMembersList +
                    database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone +
                    database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone +
                    database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember +
                    database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone +
                    database.meetingsMemberEntityQueries.getSecondaryAdminUserIds +
                    database.meetingsMemberEntityQueries.getStageMembers +
                    database.meetingsMemberEntityQueries.getMeetingMembersCount +
                    database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone +
                    database.spotLightMemberEntityQueries.getSpotLightMembersList +
                    database.meetingsMemberEntityQueries.getGridMembers +
                    database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds +
                    database.meetingsMemberEntityQueries.isMemberAlreadyParticipant +
                    database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers +
                    database.meetingsMemberEntityQueries.getVideoStatusById +
                    database.meetingsMemberEntityQueries.getMeetingMemberById +
                    database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole +
                    database.meetingsMemberEntityQueries.getScreenShare +
                    database.meetingsMemberEntityQueries.getMemberRoleById +
                    database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage +
                    database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList +
                    database.meetingsMemberEntityQueries.getMeetingMembers +
                    database.meetingsMemberEntityQueries.getGridPageCount +
                    database.meetingsMemberEntityQueries.getAudioStatusById +
                    database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable +
                    database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins +
                    database.meetingsMemberEntityQueries.getAdminsUserIds
        }
    }

    /**
     * Matches updateMicStatus but for videoEnabled, again limited to rows whose viewType is
     * 'user'.
     */
    override fun updateCameraStatus(videoEnabled: Boolean, confId: String, userId: String) {
        driver.execute(
            1555534574,
            """UPDATE MeetingsMemberEntity SET videoEnabled = ? WHERE confId = ? AND userId = ? AND viewType = 'user'""",
            3
        ) {
            // Stored as 1 or 0, the same encoding used for audioEnabled.
            bindLong(1, if (videoEnabled) 1L else 0L)
            bindString(2, confId)
            bindString(3, userId)
        }
        // Leaving a query that reads videoEnabled out of this list would leave its observers with
        // the old camera state.
        notifyQueries(1555534574) {
            database.requestMemberEntityQueries.getRequestMembersList +
                    database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone +
                    database.meetingsMemberEntityQueries.getMeetingMembersExcludingGuestsWithMemberRoleNone +
                    database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMember +
                    database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingGuestsWithMemberRoleNone +
                    database.meetingsMemberEntityQueries.getSecondaryAdminUserIds +
                    database.meetingsMemberEntityQueries.getStageMembers +
                    database.meetingsMemberEntityQueries.getMeetingMembersCount +
                    database.meetingsMemberEntityQueries.getMeetingMembersCountExcludingMemberRoleNone +
                    database.spotLightMemberEntityQueries.getSpotLightMembersList +
                    database.meetingsMemberEntityQueries.getGridMembers +
                    database.meetingsMemberEntityQueries.getEnableAudioRestrictedParticipantsIds +
                    database.meetingsMemberEntityQueries.isMemberAlreadyParticipant +
                    database.meetingsMemberEntityQueries.getMeetingMembersExcludingStageMembers +
                    database.meetingsMemberEntityQueries.getVideoStatusById +
                    database.meetingsMemberEntityQueries.getMeetingMemberById +
                    database.meetingsMemberEntityQueries.getSingleUserTypeMeetingMemberRole +
                    database.meetingsMemberEntityQueries.getScreenShare +
                    database.meetingsMemberEntityQueries.getMemberRoleById +
                    database.meetingsMemberEntityQueries.getMeetingMemberByIdIfOutOfStage +
                    database.meetingsMemberEntityQueries.getAssignPrimaryAdminMembersList +
                    database.meetingsMemberEntityQueries.getMeetingMembers +
                    database.meetingsMemberEntityQueries.getGridPageCount +
                    database.meetingsMemberEntityQueries.getAudioStatusById +
                    database.meetingsMemberEntityQueries.isMemberUserViewTypeAvailable +
                    database.meetingsMemberEntityQueries.getMembersAudioStatusExcludingAdmins +
                    database.meetingsMemberEntityQueries.getAdminsUserIds
        }
    }
}
