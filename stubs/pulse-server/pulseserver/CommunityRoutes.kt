// The pulse server stand-in's badges, reports, moderation and time-log APIs (see PulseServer.kt).
package pulseserver

import com.google.gson.JsonObject

class Badge(val id: String, val name: String)

class Award(val id: String, val badgeId: String, val toZuid: String, val byZuid: String, val groupId: String?, val message: String)

class Report(val reporterZuid: String, val message: String)

/** Everything reported about one post, comment or user. */
class ReportedEntity(val id: String, val type: String, val entityId: String) {
    val reports = ArrayList<Report>()
}

class TimeLog(val zuid: String, val minutes: Int)

class Task(val id: String, val title: String, val groupId: String, val assignees: List<String>, val due: String, val overDue: Boolean) {
    var done = false
}

private const val PAGE_SIZE = 10

/** "1 h 05 m" for 65 minutes. */
fun formatMinutes(minutes: Int) = "%d h %02d m".format(minutes / 60, minutes % 60)

internal fun PulseState.communityRoutes() {
    badges.putAll(listOf(Badge("b1", "Team player"), Badge("b2", "Problem solver"), Badge("b3", "Mentor")).associateBy { it.id })
    awards += Award(newId(), "b1", "1002", me.zuid, null, "Thanks for the help")
    fun pushReportCounts(activityType: String) = pushMessage {
        val (posts, users) = reportCounts()
        put("activityType", activityType); put("reportPostsCount", posts); put("reportUsersCount", users)
    }
    fun pushRequestCounts() = pushMessage {
        put("activityType", "REQUEST_TO_JOIN_GROUP"); put("requestsCount", groups.values.sumOf { it.joinRequests.size })
    }
    fun checkScope(r: Request) { if (r.string("scopeID") != scopeId) throw ApiFailure("Unknown network") }

    routes["groups"] = { r ->
        checkScope(r)
        success("groups") { put("groups", groups.values.filter { me.zuid in it.members }.toJsonArray { g -> JsonObject().apply { put("id", g.id); put("name", g.name) } }) }
    }
    routes["members"] = { r ->
        checkScope(r)
        success("members") { put("userDetails", users.keys.toList().toJsonArray { userJson(it) }) }
    }

    // badges
    routes["badges"] = { r ->
        checkScope(r)
        success("badges") { put("badges", badges.values.toList().toJsonArray { b -> JsonObject().apply { put("id", b.id); put("badgeId", b.id); put("badgeName", b.name) } }) }
    }
    routes["rewardBadge"] = { r ->
        checkScope(r)
        val to = r.string("userId")
        if (to !in users) throw ApiFailure("No such member")
        if (to == me.zuid) throw ApiFailure("You cannot award yourself")
        val badge = badges[r.string("badgeId")] ?: throw ApiFailure("No such badge")
        val group = r.optString("partitionId")?.takeIf { it.isNotEmpty() }
        if (group != null && group !in groups) throw ApiFailure("No such group")
        awards += Award(newId(), badge.id, to, me.zuid, group, r.optString("message") ?: "")
        success("rewardBadge")
    }
    routes["memberBadges"] = { r ->
        checkScope(r)
        val member = r.string("memberId")
        success("memberBadges") {
            put("badges", awards.filter { it.toZuid == member }.groupBy { it.badgeId }.entries.toList().toJsonArray { (badgeId, list) ->
                JsonObject().apply { put("id", badgeId); put("badgeId", badgeId); put("badgeName", badges[badgeId]?.name); put("count", list.size); put("userDetails", userJson(member)) }
            })
        }
    }
    routes["memberBadgeHistory"] = { r ->
        checkScope(r)
        val member = r.string("memberId")
        val badgeId = r.string("badgeId")
        success("memberBadgeHistory") {
            put("badges", awards.filter { it.toZuid == member && it.badgeId == badgeId }.toJsonArray { a ->
                JsonObject().apply {
                    put("id", a.id); put("badgeId", a.badgeId); put("badgeName", badges[a.badgeId]?.name)
                    // formattedAchievedTime is always "Today" here, whenever the badge was given,
                    // since Award keeps no time, while a real server would format the time of the
                    // award; the same fixed "Today" is given for report and reporter times below.
                    put("formattedAchievedTime", "Today"); put("canDelete", a.byZuid == me.zuid || me.isScopeAdmin)
                    put("userDetails", userJson(a.byZuid))
                }
            })
        }
    }
    routes["revokeBadge"] = { r ->
        checkScope(r)
        val award = awards.firstOrNull { it.id == r.string("id") } ?: throw ApiFailure("No such award")
        if (award.byZuid != me.zuid && !me.isScopeAdmin) throw ApiFailure("Not allowed")
        awards.remove(award)
        success("revokeBadge")
    }

    // reports
    routes["reportEntity"] = { r ->
        checkScope(r)
        val type = r.string("type")
        val itemId = r.string("itemId")
        val exists = when (type) {
            "USER" -> itemId in users
            "STREAM" -> itemId in streams
            "COMMENT", "ANSWER" -> true
            else -> throw ApiFailure("Unknown type")
        }
        if (!exists) throw ApiFailure("Nothing to report")
        val entity = reported.getOrPut("$type:$itemId") { ReportedEntity(newId(), type, itemId) }
        entity.reports += Report(me.zuid, r.optString("reason") ?: "")
        pushReportCounts(if (type == "USER") "REPORT_USER" else if (type == "STREAM") "REPORT_STREAM" else "REPORT_COMMENT")
        success("reportEntity")
    }
    fun entityJson(e: ReportedEntity) = JsonObject().apply {
        val reporter = e.reports.last().reporterZuid
        put("id", if (e.type == "USER") e.entityId else e.id)
        put("type", "REPORT_" + e.type)
        put("stream_Id", e.entityId.takeIf { e.type == "STREAM" })
        put("comment_id", e.entityId.takeIf { e.type == "COMMENT" || e.type == "ANSWER" })
        put("streamType", streams[e.entityId]?.type)
        put("content", streams[e.entityId]?.content ?: users[e.entityId]?.name)
        put("name", users[e.entityId]?.name); put("zuid", e.entityId.takeIf { e.type == "USER" })
        put("formattedTime", "Today")
        put("reason", JsonObject().apply {
            put("msg", "{0} reported this (${e.reports.size} in all)")
            put("items", JsonObject().apply { add("0", userJson(reporter)) })
        })
        put("userReportedDetails", userJson(reporter))
        put("userDetails", userJson(streams[e.entityId]?.authorZuid ?: e.entityId))
    }
    fun findReported(r: Request): ReportedEntity {
        val id = r.string("id")
        return reported.values.firstOrNull { it.id == id || (it.type == "USER" && it.entityId == id) || it.entityId == id }
            ?: throw ApiFailure("No such report")
    }
    routes["reportedEntities"] = { r ->
        checkScope(r)
        val type = r.optString("type") ?: "ALL"
        val all = reported.values.filter { type == "ALL" || it.type == type }
        val page = r.optInt("pageIndex") ?: 0
        val slice = all.drop(page * PAGE_SIZE).take(PAGE_SIZE)
        success("reportedEntities") {
            put("reportEntities", slice.toJsonArray { entityJson(it) })
            put("pageIndex", if ((page + 1) * PAGE_SIZE < all.size) page + 1 else null)
        }
    }
    routes["reportedEntity"] = { r ->
        checkScope(r)
        val e = findReported(r)
        val page = r.optInt("pageIndex") ?: 0
        success("reportedEntity") {
            put("reportEntity", entityJson(e)); put("reportedUsersCount", e.reports.size); put("spamType", "REPORTED"); put("pageIndex", page)
            put("reportedUsers", e.reports.drop(page * PAGE_SIZE).take(PAGE_SIZE).toJsonArray { rep ->
                userJson(rep.reporterZuid).apply { put("reportedMessage", rep.message); put("reportedTime", "0"); put("formattedReportedTime", "Today") }
            })
        }
    }
    routes["acceptReport"] = { r ->
        checkScope(r)
        val e = findReported(r)
        reported.values.remove(e)
        pushReportCounts(if (e.type == "USER") "REPORT_USER" else "REPORT_STREAM")
        success("acceptReport")
    }
    routes["deleteReportedEntity"] = { r ->
        checkScope(r)
        val e = findReported(r)
        reported.values.remove(e)
        if (e.type == "STREAM") streams.remove(e.entityId)
        pushReportCounts(if (e.type == "USER") "REPORT_USER" else "REPORT_STREAM")
        success("deleteReportedEntity")
    }

    // moderation
    routes["partitionRequestMembers"] = { r ->
        checkScope(r)
        success("partitionRequestMembers") {
            put("requests", groups.values.flatMap { g -> g.joinRequests.map { g to it } }.toJsonArray { (g, zuid) ->
                JsonObject().apply {
                    put("entityId", "${g.id}:$zuid")
                    put("partition", JsonObject().apply { put("id", g.id); put("name", g.name) })
                    put("userDetails", userJson(zuid))
                }
            })
        }
    }
    fun joinRequest(r: Request): Pair<Group, String> {
        val (groupId, zuid) = r.string("entityId").split(':').takeIf { it.size == 2 } ?: throw ApiFailure("Bad request id")
        val group = groups[groupId]?.takeIf { zuid in it.joinRequests } ?: throw ApiFailure("No such request")
        return group to zuid
    }
    routes["acceptMemberRequest"] = { r ->
        checkScope(r)
        val (group, zuid) = joinRequest(r)
        group.joinRequests.remove(zuid); group.members += zuid
        pushRequestCounts()
        success("acceptMemberRequest")
    }
    routes["rejectMemberRequest"] = { r ->
        checkScope(r)
        val (group, zuid) = joinRequest(r)
        group.joinRequests.remove(zuid)
        pushRequestCounts()
        success("rejectMemberRequest")
    }
    routes["moderationStreams"] = { r ->
        checkScope(r)
        success("moderationStreams") { put("streams", streams.values.filter { it.awaitingModeration }.toJsonArray { streamJson(it) }) }
    }
    fun moderated(r: Request, approve: Boolean): JsonObject {
        val stream = streams[r.string("streamId")]?.takeIf { it.awaitingModeration } ?: throw ApiFailure("Nothing to moderate")
        if (approve) stream.awaitingModeration = false else streams.remove(stream.id)
        pushMessage {
            put("activityType", if (approve) "STREAM_APPROVED" else "MODERATION_STREAM_DELETE")
            put("moderationCount", streams.values.count { it.awaitingModeration } + groups.values.sumOf { it.joinRequests.size })
        }
        return success(if (approve) "approveStream" else "deleteModerationStream")
    }
    routes["approveStream"] = { r -> checkScope(r); moderated(r, true) }
    routes["deleteModerationStream"] = { r -> checkScope(r); moderated(r, false) }

    // tasks
    fun taskJson(t: Task) = JsonObject().apply {
        put("id", t.id)
        put("title", listOf(mapOf("text" to t.title)).toJsonArray { gson.toJsonTree(it) })
        put("canComplete", me.zuid in t.assignees); put("canDelete", true); put("isOverDue", t.overDue)
        put("formattedDueDate", t.due); put("taskStatus", JsonObject().apply { put("type", if (t.done) "COMPLETED" else "OPEN") })
        put("partition", JsonObject().apply { put("id", t.groupId); put("name", groups[t.groupId]?.name) })
        put("userDetails", userJson(me.zuid))
        put("assignees", t.assignees.toJsonArray { userJson(it) })
    }
    routes["tasks"] = { r ->
        checkScope(r)
        val type = r.string("type")
        success(type) {
            put("todayFormattedDate", "Today"); put("noDueDateTasks", false); put("fetchMore", false); put("pageIndex", 0)
            put("tasks", tasks.filter { !it.done && me.zuid in it.assignees }.toJsonArray { taskJson(it) })
        }
    }
    routes["completeTask"] = { r ->
        checkScope(r)
        val task = tasks.firstOrNull { it.id == r.string("taskId") } ?: throw ApiFailure("No such task")
        if (me.zuid !in task.assignees) throw ApiFailure("Not your task")
        task.done = true
        success("completeTask")
    }
    routes["reorderTasks"] = { r ->
        checkScope(r)
        val order = r.string("taskIds").split(',')
        val moved = order.mapNotNull { id -> tasks.firstOrNull { it.id == id } }
        if (moved.size != order.size) throw ApiFailure("No such task")
        tasks.removeAll(moved.toSet())
        tasks.addAll(0, moved)
        success("reorderTasks")
    }

    // time logs of a task
    fun timeLogJson(taskId: String) = timeLogs[taskId].orEmpty().let { logs ->
        JsonObject().apply {
            put("logs", logs.toJsonArray { l -> JsonObject().apply { put("name", users[l.zuid]?.name); put("formattedTime", formatMinutes(l.minutes)) } })
            put("overallUserFormattedTimeSheet", formatMinutes(logs.filter { it.zuid == me.zuid }.sumOf { it.minutes }))
            put("overallFormattedTimeSheet", formatMinutes(logs.sumOf { it.minutes }))
        }
    }
    routes["taskTimeLogs"] = { r -> success("taskTimeLogs") { timeLogJson(r.string("taskId")).entrySet().forEach { (k, v) -> add(k, v) } } }
    routes["addTimeLog"] = { r ->
        val minutes = r.int("minutes")
        if (minutes <= 0) throw ApiFailure("Log at least a minute")
        timeLogs.getOrPut(r.string("taskId")) { ArrayList() } += TimeLog(me.zuid, minutes)
        success("addTimeLog") { timeLogJson(r.string("taskId")).entrySet().forEach { (k, v) -> add(k, v) } }
    }
}
