package com.zoho.rtcplatform.meetingsclient

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.zoho.rtcplatform.MeetingsMemberEntityQueries

internal class MeetingsMemberEntityQueriesImpl(
    private val driver: SqlDriver,
) : TransacterImpl(driver), MeetingsMemberEntityQueries {

    /**
     * The mapper receives columns 0 through 25 in the same order as its parameters. Every position
     * read with !! throws NullPointerException when that column is NULL. The other positions pass
     * NULL through as a Kotlin null.
     */
    override fun <T : Any> getMeetingMembers(
        confId: String,
        searchQuery: String,
        mapper: (
            `pkId`: Long,
            `confId`: String,
            `canLayoutChange`: Boolean,
            `longitude`: Double?,
            `latitude`: Double?,
            `userId`: String?,
            `name`: String?,
            `role`: String?,
            `videoEnabled`: Boolean,
            `audioEnabled`: Boolean,
            `sharingScreen`: Boolean,
            `pin`: String?,
            `wsUrl`: String?,
            `role_id`: String,
            `privileges`: String,
            `stagePosition`: Long,
            `stagePosition_id`: Long,
            `isSilent`: Boolean,
            `memberType`: String?,
            `roomName`: String?,
            `userid`: String?,
            `handRaisedTime`: Long?,
            `viewType`: String,
            `isHardMute`: Boolean,
            `enableAudioRestricted`: Boolean,
            `personId`: String?,
        ) -> T,
    ): Query<T> = GetMeetingMembersQuery(confId, searchQuery) { cursor ->
        mapper(
        cursor.getLong(0)!!,
        cursor.getString(1)!!,
        cursor.getBoolean(2)!!,
        cursor.getDouble(3),
        cursor.getDouble(4),
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7),
        cursor.getBoolean(8)!!,
        cursor.getBoolean(9)!!,
        cursor.getBoolean(10)!!,
        cursor.getString(11),
        cursor.getString(12),
        cursor.getString(13)!!,
        cursor.getString(14)!!,
        cursor.getLong(15)!!,
        cursor.getLong(16)!!,
        cursor.getBoolean(17)!!,
        cursor.getString(18),
        cursor.getString(19),
        cursor.getString(20),
        cursor.getLong(21),
        cursor.getString(22)!!,
        cursor.getBoolean(23)!!,
        cursor.getBoolean(24)!!,
        cursor.getString(25),
        )
    }

    /**
     * Stores the bound arguments so that execute() can rerun with the same values each time a
     * listener refreshes the query.
     */
    private inner class GetMeetingMembersQuery<out T : Any>(
        public val confId: String,
        public val searchQuery: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembers, mapper) {
        /**
         * searchQuery is passed to LIKE unchanged, so the caller supplies the wildcards. For
         * example, "%an%" matches "Anna" and "Dan", while "an" matches only a name equal to "an"
         * (case-insensitive for ASCII in SQLite). Rows with a NULL name never match, and neither
         * do rows where confId differs or viewType is not 'user'.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 1414604166,
            sql = """
            |SELECT MeetingsMemberEntity.*, SpotLightMemberEntity.userId FROM MeetingsMemberEntity
            |        LEFT JOIN SpotLightMemberEntity ON MeetingsMemberEntity.userId = SpotLightMemberEntity.userId
            |        WHERE MeetingsMemberEntity.confId = ? AND MeetingsMemberEntity.viewType = 'user' AND
            |        MeetingsMemberEntity.name LIKE ? ORDER BY MeetingsMemberEntity.name
            """.trimMargin(),
            parameters = 2
        ) {
            // Bind order must follow the order of the ? placeholders. confId comes first, then
            // searchQuery.
            bindString(0, confId)
            bindString(1, searchQuery)
        }

        /**
         * This text names the source statement and appears when the query is logged or printed.
         */
        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembers"
    }

    /**
     * This uses the same column layout and mapper contract as getMeetingMembers. Only the extra
     * guest filter in the SQL differs.
     */
    override fun <T : Any> getMeetingMembersExcludingGuestsWithMemberRoleNone(
        confId: String,
        searchQuery: String,
        mapper: (
            `pkId`: Long,
            `confId`: String,
            `canLayoutChange`: Boolean,
            `longitude`: Double?,
            `latitude`: Double?,
            `userId`: String?,
            `name`: String?,
            `role`: String?,
            `videoEnabled`: Boolean,
            `audioEnabled`: Boolean,
            `sharingScreen`: Boolean,
            `pin`: String?,
            `wsUrl`: String?,
            `role_id`: String,
            `privileges`: String,
            `stagePosition`: Long,
            `stagePosition_id`: Long,
            `isSilent`: Boolean,
            `memberType`: String?,
            `roomName`: String?,
            `userid`: String?,
            `handRaisedTime`: Long?,
            `viewType`: String,
            `isHardMute`: Boolean,
            `enableAudioRestricted`: Boolean,
            `personId`: String?,
        ) -> T,
    ): Query<T> = GetMeetingMembersExcludingGuestsWithMemberRoleNoneQuery(confId, searchQuery) { cursor ->
        mapper(
        cursor.getLong(0)!!,
        cursor.getString(1)!!,
        cursor.getBoolean(2)!!,
        cursor.getDouble(3),
        cursor.getDouble(4),
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7),
        cursor.getBoolean(8)!!,
        cursor.getBoolean(9)!!,
        cursor.getBoolean(10)!!,
        cursor.getString(11),
        cursor.getString(12),
        cursor.getString(13)!!,
        cursor.getString(14)!!,
        cursor.getLong(15)!!,
        cursor.getLong(16)!!,
        cursor.getBoolean(17)!!,
        cursor.getString(18),
        cursor.getString(19),
        cursor.getString(20),
        cursor.getLong(21),
        cursor.getString(22)!!,
        cursor.getBoolean(23)!!,
        cursor.getBoolean(24)!!,
        cursor.getString(25),
        )
    }

    private inner class GetMeetingMembersExcludingGuestsWithMemberRoleNoneQuery<out T : Any>(
        public val confId: String,
        public val searchQuery: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembersExcludingGuestsWithMemberRoleNone, mapper) {
        /**
         * The guest filter keeps a row when either test passes. In LIKE, '_' matches any single
         * character, so 'RT_2_%' matches any userId of the form RT?2? followed by anything, not
         * only a literal "RT_2_" prefix. If userId is NULL, NOT LIKE yields NULL and the role test
         * alone decides. If role is also NULL, the row is dropped.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -2020626630,
            sql = """
            |SELECT MeetingsMemberEntity.*, SpotLightMemberEntity.userId FROM MeetingsMemberEntity
            |        LEFT JOIN SpotLightMemberEntity ON MeetingsMemberEntity.userId = SpotLightMemberEntity.userId
            |        WHERE MeetingsMemberEntity.confId = ? AND MeetingsMemberEntity.viewType = 'user' AND
            |        MeetingsMemberEntity.name LIKE ? AND
            |        (MeetingsMemberEntity.userId NOT LIKE 'RT_2_%' OR MeetingsMemberEntity.role != 'NONE')
            |        ORDER BY MeetingsMemberEntity.name
            """.trimMargin(),
            parameters = 2
        ) {
            bindString(0, confId)
            bindString(1, searchQuery)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembersExcludingGuestsWithMemberRoleNone"
    }

    /**
     * The mapper reads the same 26 positions as getMeetingMembers, with the same !! rules on
     * non-null columns.
     */
    override fun <T : Any> getStageMembers(
        confId: String,
        speakerCount: Long,
        mapper: (
            `pkId`: Long,
            `confId`: String,
            `canLayoutChange`: Boolean,
            `longitude`: Double?,
            `latitude`: Double?,
            `userId`: String?,
            `name`: String?,
            `role`: String?,
            `videoEnabled`: Boolean,
            `audioEnabled`: Boolean,
            `sharingScreen`: Boolean,
            `pin`: String?,
            `wsUrl`: String?,
            `role_id`: String,
            `privileges`: String,
            `stagePosition`: Long,
            `stagePosition_id`: Long,
            `isSilent`: Boolean,
            `memberType`: String?,
            `roomName`: String?,
            `userid`: String?,
            `handRaisedTime`: Long?,
            `viewType`: String,
            `isHardMute`: Boolean,
            `enableAudioRestricted`: Boolean,
            `personId`: String?,
        ) -> T,
    ): Query<T> = GetStageMembersQuery(confId, speakerCount) { cursor ->
        mapper(
        cursor.getLong(0)!!,
        cursor.getString(1)!!,
        cursor.getBoolean(2)!!,
        cursor.getDouble(3),
        cursor.getDouble(4),
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7),
        cursor.getBoolean(8)!!,
        cursor.getBoolean(9)!!,
        cursor.getBoolean(10)!!,
        cursor.getString(11),
        cursor.getString(12),
        cursor.getString(13)!!,
        cursor.getString(14)!!,
        cursor.getLong(15)!!,
        cursor.getLong(16)!!,
        cursor.getBoolean(17)!!,
        cursor.getString(18),
        cursor.getString(19),
        cursor.getString(20),
        cursor.getLong(21),
        cursor.getString(22)!!,
        cursor.getBoolean(23)!!,
        cursor.getBoolean(24)!!,
        cursor.getString(25),
        )
    }

    private inner class GetStageMembersQuery<out T : Any>(
        public val confId: String,
        public val speakerCount: Long,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getStageMembers, mapper) {
        /**
         * confId is bound twice because both the outer query and the NOT IN subquery filter on it.
         * If any SpotLightMemberEntity row for the conference has a NULL userId, NOT IN evaluates
         * to NULL for every member and no rows come back. Members with a NULL userId, role or
         * memberType are excluded too, because comparisons with NULL are never true.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -1042381469,
            sql = """
            |SELECT * FROM MeetingsMemberEntity WHERE confId = ? AND memberType != 'silent' AND role != 'NONE' AND viewType = 'user' AND
            |        userId NOT IN (SELECT userId FROM SpotLightMemberEntity WHERE confId = ?) ORDER BY stagePosition ASC
            |        LIMIT ?
            """.trimMargin(),
            parameters = 3
        ) {
            bindString(0, confId)
            bindString(1, confId)
            // speakerCount feeds LIMIT. A value of 0 returns nothing, and in SQLite a negative
            // limit means no limit. Rows come back in ascending stagePosition order.
            bindLong(2, speakerCount)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getStageMembers"
    }

    /**
     * Expected to yield at most one row per confId and userId. Any duplicates are all returned,
     * because there is no LIMIT.
     */
    override fun <T : Any> getMeetingMemberById(
        confId: String,
        userId: String,
        mapper: (
            `pkId`: Long,
            `confId`: String,
            `canLayoutChange`: Boolean,
            `longitude`: Double?,
            `latitude`: Double?,
            `userId`: String?,
            `name`: String?,
            `role`: String?,
            `videoEnabled`: Boolean,
            `audioEnabled`: Boolean,
            `sharingScreen`: Boolean,
            `pin`: String?,
            `wsUrl`: String?,
            `role_id`: String,
            `privileges`: String,
            `stagePosition`: Long,
            `stagePosition_id`: Long,
            `isSilent`: Boolean,
            `memberType`: String?,
            `roomName`: String?,
            `userid`: String?,
            `handRaisedTime`: Long?,
            `viewType`: String,
            `isHardMute`: Boolean,
            `enableAudioRestricted`: Boolean,
            `personId`: String?,
        ) -> T,
    ): Query<T> = GetMeetingMemberByIdQuery(confId, userId) { cursor ->
        mapper(
        cursor.getLong(0)!!,
        cursor.getString(1)!!,
        cursor.getBoolean(2)!!,
        cursor.getDouble(3),
        cursor.getDouble(4),
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7),
        cursor.getBoolean(8)!!,
        cursor.getBoolean(9)!!,
        cursor.getBoolean(10)!!,
        cursor.getString(11),
        cursor.getString(12),
        cursor.getString(13)!!,
        cursor.getString(14)!!,
        cursor.getLong(15)!!,
        cursor.getLong(16)!!,
        cursor.getBoolean(17)!!,
        cursor.getString(18),
        cursor.getString(19),
        cursor.getString(20),
        cursor.getLong(21),
        cursor.getString(22)!!,
        cursor.getBoolean(23)!!,
        cursor.getBoolean(24)!!,
        cursor.getString(25),
        )
    }

    private inner class GetMeetingMemberByIdQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMemberById, mapper) {
        /**
         * viewType 'user' keeps screen-share rows for the same userId out of the result.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 252259839,
            sql = """SELECT * FROM MeetingsMemberEntity WHERE confId = ? AND userId = ? AND viewType = 'user'""",
            parameters = 2
        ) {
            bindString(0, confId)
            bindString(1, userId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMemberById"
    }

    override fun <T : Any> getScreenShare(
        confId: String,
        mapper: (
            `pkId`: Long,
            `confId`: String,
            `canLayoutChange`: Boolean,
            `longitude`: Double?,
            `latitude`: Double?,
            `userId`: String?,
            `name`: String?,
            `role`: String?,
            `videoEnabled`: Boolean,
            `audioEnabled`: Boolean,
            `sharingScreen`: Boolean,
            `pin`: String?,
            `wsUrl`: String?,
            `role_id`: String,
            `privileges`: String,
            `stagePosition`: Long,
            `stagePosition_id`: Long,
            `isSilent`: Boolean,
            `memberType`: String?,
            `roomName`: String?,
            `userid`: String?,
            `handRaisedTime`: Long?,
            `viewType`: String,
            `isHardMute`: Boolean,
            `enableAudioRestricted`: Boolean,
            `personId`: String?,
        ) -> T,
    ): Query<T> = GetScreenShareQuery(confId) { cursor ->
        mapper(
        cursor.getLong(0)!!,
        cursor.getString(1)!!,
        cursor.getBoolean(2)!!,
        cursor.getDouble(3),
        cursor.getDouble(4),
        cursor.getString(5),
        cursor.getString(6),
        cursor.getString(7),
        cursor.getBoolean(8)!!,
        cursor.getBoolean(9)!!,
        cursor.getBoolean(10)!!,
        cursor.getString(11),
        cursor.getString(12),
        cursor.getString(13)!!,
        cursor.getString(14)!!,
        cursor.getLong(15)!!,
        cursor.getLong(16)!!,
        cursor.getBoolean(17)!!,
        cursor.getString(18),
        cursor.getString(19),
        cursor.getString(20),
        cursor.getLong(21),
        cursor.getString(22)!!,
        cursor.getBoolean(23)!!,
        cursor.getBoolean(24)!!,
        cursor.getString(25),
        )
    }

    private inner class GetScreenShareQuery<out T : Any>(
        public val confId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getScreenShare, mapper) {
        /**
         * Returns at most one row, the screen-share entry with the lowest stagePosition.
         * memberType and role must be non-NULL to pass the != tests.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 503159979,
            sql = """
            |SELECT * FROM MeetingsMemberEntity WHERE confId = ? AND memberType != 'silent' AND role != 'NONE' AND viewType = 'screen_share'
            |        ORDER BY stagePosition ASC LIMIT 1
            """.trimMargin(),
            parameters = 1
        ) {
            bindString(0, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getScreenShare"
    }

    /**
     * Reports whether a 'user' row exists for this member. The value is 1 when it does and 0 when
     * it does not.
     */
    override fun <T : Any> isMemberUserViewTypeAvailable(
        confId: String,
        userId: String,
        mapper: (exists: Long?) -> T,
    ): Query<T> = IsMemberUserViewTypeAvailableQuery(confId, userId) { cursor ->
        mapper(
        cursor.getLong(0)
        )
    }

    private inner class IsMemberUserViewTypeAvailableQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(isMemberUserViewTypeAvailable, mapper) {
        /**
         * EXISTS always yields exactly one row holding 0 or 1. An unknown confId or userId gives
         * 0, so the nullable mapper argument is not null here.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 1956672173,
            sql = """
            |SELECT EXISTS(
            |                    SELECT 1 FROM MeetingsMemberEntity WHERE confId = ? AND viewType = 'user' AND userId = ? LIMIT 1
            |                )
            """.trimMargin(),
            parameters = 2
        ) {
            bindString(0, confId)
            bindString(1, userId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:isMemberUserViewTypeAvailable"
    }

    override fun <T : Any> isMemberAlreadyParticipant(
        confId: String,
        userId: String,
        mapper: (exists: Long?) -> T,
    ): Query<T> = IsMemberAlreadyParticipantQuery(confId, userId) { cursor ->
        mapper(
        cursor.getLong(0)
        )
    }

    private inner class IsMemberAlreadyParticipantQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(isMemberAlreadyParticipant, mapper) {
        /**
         * Only role 'CALL_PARTICIPANT' counts, and viewType is not checked. Admin rows for the
         * same userId therefore give 0.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -19638963,
            sql = """
            |SELECT EXISTS(
            |                    SELECT 1 FROM MeetingsMemberEntity WHERE confId = ? AND role = 'CALL_PARTICIPANT' AND userId = ? LIMIT 1
            |                )
            """.trimMargin(),
            parameters = 2
        ) {
            bindString(0, confId)
            bindString(1, userId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:isMemberAlreadyParticipant"
    }

    override fun <T : Any> getAudioStatusById(
        confId: String,
        userId: String,
        mapper: (audioEnabled: Boolean?) -> T,
    ): Query<T> = GetAudioStatusByIdQuery(confId, userId) { cursor ->
        mapper(
        cursor.getBoolean(0)
        )
    }

    private inner class GetAudioStatusByIdQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getAudioStatusById, mapper) {
        /**
         * The result is empty when no 'user' row matches. If duplicate rows exist for the same
         * confId and userId, LIMIT 1 picks one without a defined order.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 1626630450,
            sql = """SELECT audioEnabled FROM MeetingsMemberEntity WHERE confId = ? AND userId = ? AND viewType = 'user' LIMIT 1""",
            parameters = 2
        ) {
            bindString(0, confId)
            bindString(1, userId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getAudioStatusById"
    }

    override fun <T : Any> getVideoStatusById(
        confId: String,
        userId: String,
        mapper: (videoEnabled: Boolean?) -> T,
    ): Query<T> = GetVideoStatusByIdQuery(confId, userId) { cursor ->
        mapper(
        cursor.getBoolean(0)
        )
    }

    private inner class GetVideoStatusByIdQuery<out T : Any>(
        public val confId: String,
        public val userId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getVideoStatusById, mapper) {
        /**
         * This behaves like getAudioStatusById. There are no rows for an unknown member, and with
         * duplicates an unspecified row wins.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = 180885399,
            sql = """SELECT videoEnabled FROM MeetingsMemberEntity WHERE confId = ? AND userId = ? AND viewType = 'user' LIMIT 1""",
            parameters = 2
        ) {
            bindString(0, confId)
            bindString(1, userId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getVideoStatusById"
    }

    override fun <T : Any> getEnableAudioRestrictedParticipantsIds(
        confId: String,
        mapper: (userId: String?) -> T,
    ): Query<T> = GetEnableAudioRestrictedParticipantsIdsQuery(confId) { cursor ->
        mapper(
        cursor.getString(0)
        )
    }

    private inner class GetEnableAudioRestrictedParticipantsIdsQuery<out T : Any>(
        public val confId: String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(getEnableAudioRestrictedParticipantsIds, mapper) {
        /**
         * Booleans are stored as integers, so the flag is compared to 1. A NULL role fails role !=
         * 'NONE' and that member is left out.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
            identifier = -234371726,
            sql = """
            |SELECT userId FROM MeetingsMemberEntity WHERE confId = ? AND role != 'NONE' AND enableAudioRestricted = 1 AND
            |        viewType = 'user'
            """.trimMargin(),
            parameters = 1
        ) {
            bindString(0, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getEnableAudioRestrictedParticipantsIds"
    }

    /**
     * Counts 'user' rows whose role is non-NULL and not 'NONE'. The result is never NULL.
     */
    override fun <T : Any> getMeetingMembersCountExcludingMemberRoleNone(confId: String, mapper: (COUNT: Long) -> T):
            Query<T> = GetMeetingMembersCountExcludingMemberRoleNoneQuery(confId) { cursor ->
    mapper(
            cursor.getLong(0)!!
            )
    }

    private inner class GetMeetingMembersCountExcludingMemberRoleNoneQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
            ) : Query<T>(getMeetingMembersCountExcludingMemberRoleNone, mapper) {
        /**
         * COUNT always returns one row, which is why !! on column 0 holds, and an unknown confId
         * gives 0. Members whose role is NULL are not counted, because NULL != 'NONE' is not true.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = -985494506,
                sql = """SELECT COUNT(pkId) FROM MeetingsMemberEntity WHERE confId = ? AND viewType = 'user' AND role != 'NONE'""",
                parameters = 1
        ) {
            bindString(0, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembersCountExcludingMemberRoleNone"
    }

    override fun <T : Any> getMeetingMembersCount(confId: String, mapper: (COUNT: Long) -> T): Query<T> =
            GetMeetingMembersCountQuery(confId) { cursor ->
                mapper(
                        cursor.getLong(0)!!
                )
            }

    private inner class GetMeetingMembersCountQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembersCount, mapper) {
        /**
         * This count includes every 'user' row for the conference regardless of role or
         * memberType. It is 0 when there are none.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = -1037320407,
                sql = """SELECT COUNT(pkId) FROM MeetingsMemberEntity WHERE confId = ? AND viewType = 'user'""",
                parameters = 1
        ) {
            bindString(0, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembersCount"
    }

    /**
     * This count applies the same filter as getMeetingMembersExcludingGuestsWithMemberRoleNone,
     * without the name search.
     */
    override fun <T : Any> getMeetingMembersCountExcludingGuestsWithMemberRoleNone(confId: String, mapper: (COUNT: Long) -> T):
            Query<T> = GetMeetingMembersCountExcludingGuestsWithMemberRoleNoneQuery(confId) { cursor ->
        mapper(
                cursor.getLong(0)!!
        )
    }

    private inner class GetMeetingMembersCountExcludingGuestsWithMemberRoleNoneQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getMeetingMembersCountExcludingGuestsWithMemberRoleNone, mapper) {
        /**
         * Uses the same guest rule as getMeetingMembersExcludingGuestsWithMemberRoleNone, with '_'
         * acting as a single-character wildcard. The lines after the first start with '|', so
         * trimMargin strips their indentation. The first line has no margin marker and is kept as
         * written.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = -1536813577,
                sql = """SELECT COUNT(pkId) 
              | FROM MeetingsMemberEntity 
              | WHERE confId = ? AND viewType = 'user' AND (userId NOT LIKE 'RT_2_%' OR role != 'NONE')""".trimMargin(),
                parameters = 1
        ) {
            bindString(0, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMeetingMembersCountExcludingGuestsWithMemberRoleNone"
    }

    /**
     * Returns one nullable Boolean per matching participant. Admins are excluded because only
     * 'CALL_PARTICIPANT' is matched.
     */
    override fun <T : Any> getMembersAudioStatusExcludingAdmins(
            confId: String,
            mapper: (audioEnabled: Boolean?) -> T
    ): Query<T> =
            GetMembersAudioStatusExcludingAdminsQuery(confId) { cursor ->
                mapper(
                        cursor.getBoolean(0)
                )
            }

    private inner class GetMembersAudioStatusExcludingAdminsQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getMembersAudioStatusExcludingAdmins, mapper) {
        /**
         * Only the audio flags come back, with no userId. Ordering by name keeps the sequence
         * stable between runs, and NULL names sort first in SQLite. Members with a NULL memberType
         * fail the != 'silent' test and are skipped.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = 1962925380,
                sql = """SELECT audioEnabled
                    |FROM MeetingsMemberEntity 
                    |WHERE confId = ? AND viewType = 'user' AND
                    |memberType != 'silent' AND role = 'CALL_PARTICIPANT'
                    |ORDER BY name""".trimMargin(),
                parameters = 1
        ) {
            bindString(0, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getMembersAudioStatusExcludingAdmins"
    }

    override fun <T : Any> getAdminsUserIds(
            confId: String,
            mapper: (userId: String?) -> T
    ): Query<T> =
            GetAdminsUserIdsQuery(confId) { cursor ->
                mapper(
                        cursor.getString(0)
                )
            }

    private inner class GetAdminsUserIdsQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getAdminsUserIds, mapper) {
        /**
         * Both admin roles are matched explicitly. Silent members and those with a NULL memberType
         * are excluded.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = 2060067617,
                sql = """SELECT userId
                    |FROM MeetingsMemberEntity 
                    |WHERE confId = ? AND viewType = 'user' AND
                    |memberType != 'silent' AND (role = 'CALL_PRIMARY_ADMIN' OR role = 'CALL_SECONDARY_ADMIN')""".trimMargin(),
                parameters = 1
        ) {
            bindString(0, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getAdminsUserIds"
    }

    override fun <T : Any> getSecondaryAdminUserIds(
            confId: String,
            mapper: (userId: String?) -> T
    ): Query<T> =
            GetSecondaryAdminUserIdsQuery(confId) { cursor ->
                mapper(
                        cursor.getString(0)
                )
            }

    private inner class GetSecondaryAdminUserIdsQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getSecondaryAdminUserIds, mapper) {
        /**
         * Unlike getAdminsUserIds, only secondary admins are returned. The same silent and NULL
         * memberType exclusion applies.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = -1454961654,
                sql = """SELECT userId
                    |FROM MeetingsMemberEntity 
                    |WHERE confId = ? AND viewType = 'user' AND
                    |memberType != 'silent' AND role = 'CALL_SECONDARY_ADMIN'""".trimMargin(),
                parameters = 1
        ) {
            bindString(0, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getSecondaryAdminUserIds"
    }

    /**
     * Lists plain participants who could be assigned the primary admin role. The mapper follows
     * the same 26-column order and !! rules as getMeetingMembers.
     */
    override fun <T : Any> getAssignPrimaryAdminMembersList(
            confId: String,
            mapper: (
                    `pkId`: Long,
                    `confId`: String,
                    `canLayoutChange`: Boolean,
                    `longitude`: Double?,
                    `latitude`: Double?,
                    `userId`: String?,
                    `name`: String?,
                    `role`: String?,
                    `videoEnabled`: Boolean,
                    `audioEnabled`: Boolean,
                    `sharingScreen`: Boolean,
                    `pin`: String?,
                    `wsUrl`: String?,
                    `role_id`: String,
                    `privileges`: String,
                    `stagePosition`: Long,
                    `stagePosition_id`: Long,
                    `isSilent`: Boolean,
                    `memberType`: String?,
                    `roomName`: String?,
                    `userid`: String?,
                    `handRaisedTime`: Long?,
                    `viewType`: String,
                    `isHardMute`:Boolean,
                    `enableAudioRestricted`: Boolean,
                    `personId`: String?
            ) -> T,
    ): Query<T> = GetAssignPrimaryAdminMembersListQuery(confId) { cursor ->
        mapper(
                cursor.getLong(0)!!,
                cursor.getString(1)!!,
                cursor.getBoolean(2)!!,
                cursor.getDouble(3),
                cursor.getDouble(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getBoolean(8)!!,
                cursor.getBoolean(9)!!,
                cursor.getBoolean(10)!!,
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13)!!,
                cursor.getString(14)!!,
                cursor.getLong(15)!!,
                cursor.getLong(16)!!,
                cursor.getBoolean(17)!!,
                cursor.getString(18),
                cursor.getString(19),
                cursor.getString(20),
                cursor.getLong(21),
                cursor.getString(22)!!,
                cursor.getBoolean(23)!!,
                cursor.getBoolean(24)!!,
                cursor.getString(25),
        )
    }

    private inner class GetAssignPrimaryAdminMembersListQuery<out T : Any>(
            public val confId: String,
            mapper: (SqlCursor) -> T,
    ) : Query<T>(getAssignPrimaryAdminMembersList, mapper) {
        /**
         * There is no ORDER BY, so row order is whatever SQLite produces. Callers that display
         * this list should sort it themselves.
         */
        override fun execute(): SqlCursor = driver.executeQuery(
                identifier = 867312275,
                sql = """SELECT * FROM MeetingsMemberEntity 
                    |WHERE 
                    |confId = ? AND viewType = 'user' AND memberType != 'silent'
                    |AND role = 'CALL_PARTICIPANT'""".trimMargin(),
                parameters = 1
        ) {
            bindString(0, confId)
        }

        override fun toString(): String = "MeetingsMemberEntity.sq:getAssignPrimaryAdminMembersList"
    }
}
