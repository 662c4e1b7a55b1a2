package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries
import com.zoho.rtcplatform.meetingsclient.domain.entities.MemberRole

/**
 * Holds the write statements and typed queries for MeetingsMemberEntity. Writes go through
 * `driver`, and `notifyQueries` then tells every registered listener to re-run its query.
 */
internal class MeetingsMemberEntityQueriesImpl : TransacterImpl, MeetingsMemberEntityQueries {
    internal val database: RTCPMeetingsDatabaseImpl

    private val driver: SqlDriver

    constructor(
        database: RTCPMeetingsDatabaseImpl,
        driver: SqlDriver,
    ) : super(driver) {
        // Kept to reach the column adapters and the query lists of the sibling query classes, so
        // that a write here can refresh queries owned by other classes.
        this.database = database
        this.driver = driver
    }

    override fun updateMemberRole(
        role: MemberRole,
        confId: String,
        userId: String,
    ) {
        // The number is this statement's identifier, and the driver may cache the prepared
        // statement under it. It must stay unique per SQL text, and `notifyQueries` below reuses
        // the same value.
        driver.execute(
            1852430183,
            """UPDATE MeetingsMemberEntity SET role = ? WHERE confId = ? AND viewType = 'user' AND userId = ?""",
            3,
        ) {
            // The role is stored as the adapter's encoded string, which is why the SQL in this
            // file compares against text such as 'NONE'.
            bindString(1, database.meetingsMemberEntityAdapter.roleAdapter.encode(role))
            // Only the row with viewType 'user' for this confId and userId changes. If no row
            // matches, nothing is written, but listeners are still notified.
            bindString(2, confId)
            bindString(3, userId)
        }
        // Refresh every query that reads member data
        notifyQueries(1852430183) {
            // A new query that reads MeetingsMemberEntity must be added to this list and to the
            // one in clearMeetingMembers, or its observers will show stale data after these
            // writes.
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

    override fun clearMeetingMembers() {
        // Has no WHERE clause, so rows for every confId are removed, not just the current
        // meeting's.
        driver.execute(-1718842435, """DELETE FROM MeetingsMemberEntity""", 0)
        // Refresh every query that reads member data
        notifyQueries(-1718842435) {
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

    inner class GetSingleUserTypeMeetingMemberQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getSingleUserTypeMeetingMember, mapper) {
        /**
         * Matches only the viewType 'user' row, so rows with other view types for the same user
         * never come back here.
         */
        override fun execute(): SqlCursor =
            driver.executeQuery(
                -1789637248,
                """SELECT * FROM MeetingsMemberEntity WHERE confId = ? AND viewType = 'user' AND userId = ?""",
                2,
            ) {
                bindString(1, confId)
                bindString(2, userId)
            }

        override fun toString(): String = "MeetingsMemberEntity.sq:getSingleUserTypeMeetingMember"
    }

    inner class GetSingleUserTypeMeetingMemberRoleQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getSingleUserTypeMeetingMemberRole, mapper) {
        override fun execute(): SqlCursor =
            driver.executeQuery(
                261653014,
                """SELECT role FROM MeetingsMemberEntity WHERE confId = ? AND viewType = 'user' AND userId = ?""",
                2,
            ) {
                bindString(1, confId)
                bindString(2, userId)
            }

        override fun toString(): String = "MeetingsMemberEntity.sq:getSingleUserTypeMeetingMemberRole"
    }

    inner class GetMeetingMembersExcludingStageMembersQuery<out T : Any>(
        public val confId: String,
        public val speakerCount: Long,
        public val searchQuery: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembersExcludingStageMembers, mapper) {
        /**
         * Stage members are the first `speakerCount` rows by stagePosition among those that are
         * not silent and whose role isn't 'NONE'. With speakerCount = 3, those three are dropped.
         * With 0, nobody is dropped.
         */
        override fun execute(): SqlCursor =
            driver.executeQuery(
                77706252,
                """SELECT MeetingsMemberEntity.*, SpotLightMemberEntity.userId FROM MeetingsMemberEntity LEFT JOIN SpotLightMemberEntity ON MeetingsMemberEntity.userId = SpotLightMemberEntity.userId WHERE MeetingsMemberEntity.confId = ? AND MeetingsMemberEntity.viewType = 'user' AND MeetingsMemberEntity.userId NOT IN (SELECT userId FROM MeetingsMemberEntity WHERE confId = ? AND memberType != 'silent' AND role != 'NONE' ORDER BY stagePosition ASC LIMIT ?) AND MeetingsMemberEntity.name LIKE ? ORDER BY MeetingsMemberEntity.name""",
                4,
            ) {
                // confId is bound twice because the outer query and the subquery each have their
                // own placeholder.
                bindString(1, confId)
                bindString(2, confId)
                bindLong(3, speakerCount)
                // Passed to LIKE unchanged, so the caller supplies any wildcards. For example, "%"
                // matches every name.
                bindString(4, searchQuery)
            }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembersExcludingStageMembers"
    }

    inner class GetMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNoneQuery<out T : Any>(
        public val confId: String,
        public val speakerCount: Long,
        public val searchQuery: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone, mapper) {
        /**
         * Same stage exclusion as the query above. In addition, a row whose userId matches the
         * pattern 'RT_2_%' is kept only when its role isn't 'NONE'.
         */
        override fun execute(): SqlCursor =
            driver.executeQuery(
                -2072353228,
                """SELECT MeetingsMemberEntity.*, SpotLightMemberEntity.userId FROM MeetingsMemberEntity LEFT JOIN SpotLightMemberEntity ON MeetingsMemberEntity.userId = SpotLightMemberEntity.userId WHERE MeetingsMemberEntity.confId = ? AND MeetingsMemberEntity.viewType = 'user' AND MeetingsMemberEntity.userId NOT IN (SELECT userId FROM MeetingsMemberEntity WHERE confId = ? AND memberType != 'silent' AND role != 'NONE' ORDER BY stagePosition ASC LIMIT ?) AND name LIKE ? AND (MeetingsMemberEntity.userId NOT LIKE 'RT_2_%' OR MeetingsMemberEntity.role != 'NONE') ORDER BY MeetingsMemberEntity.name""",
                4,
            ) {
                bindString(1, confId)
                bindString(2, confId)
                bindLong(3, speakerCount)
                // Used as a raw LIKE pattern, so escaping and wildcards are up to the caller.
                bindString(4, searchQuery)
            }

        override fun toString(): String =
            "MeetingsMemberEntity.sq:getMeetingMembersExcludingStageMembersAndGuestsWithMemberRoleNone"
    }
}
