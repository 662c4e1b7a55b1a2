// The pulse server stand-in's in-memory state and its API handlers (see PulseServer.kt).
package pulseserver

import com.google.gson.JsonObject

class User(val zuid: String, val name: String, var isScopeAdmin: Boolean = false)

class Group(val id: String, var name: String, var isPrivate: Boolean, val adminZuid: String, var isAllHands: Boolean = false, var pictureFileId: String? = null) {
    var description = ""
    val members = LinkedHashSet<String>()
    val joinRequests = LinkedHashSet<String>()
}

class Stream(val id: String, val type: String, var title: String, var content: String, val groupId: String, val authorZuid: String) {
    var bookmarked = false
    var locked = false
    var mustRead = false
    var upvotes = HashSet<String>()
    var downvotes = HashSet<String>()
    var formatedTime = "Today"
    var scheduledFor: String? = null
    var reminder: String? = null
    var bestCommentId: String? = null
    var confkey: String? = null
    /** A broadcast whose conference ended on the meeting server. */
    var confOver = false
    var awaitingModeration = false
    var voiceNoteFileId: String? = null
    var joinLink: String? = null
    /** A social campaign post's link. */
    var campaignUrl: String? = null
    /** A broadcast's recordings: file ids. */
    val recordings = ArrayList<String>()
    val reactions = LinkedHashMap<String, String>()
}

class Notification(val id: String, val message: String, var isRead: Boolean = false)

/** A push message for the app's push (WMS) client. */
class PushMessage(val id: Int, val body: String)

class PulseState {
    val scopeId = "5001"
    val me = User("1001", "Asha Rao", isScopeAdmin = true)
    val users = linkedMapOf(me.zuid to me, "1002" to User("1002", "Ben Ortiz"), "1003" to User("1003", "Chen Wei"), "1004" to User("1004", "Dana Hall"))
        .onEach { (zuid, user) -> if (zuid in System.getProperty("pulse.server.admins", "").split(',')) user.isScopeAdmin = true }
    /** The signed-in user closed their account: the server refuses their calls. */
    var accountClosed = false
    val groups = LinkedHashMap<String, Group>()
    val streams = LinkedHashMap<String, Stream>()
    val notifications = LinkedHashMap<String, Notification>()
    val push = ArrayList<PushMessage>()
    val badges = LinkedHashMap<String, Badge>()
    val awards = ArrayList<Award>()
    val reported = LinkedHashMap<String, ReportedEntity>()
    val timeLogs = HashMap<String, ArrayList<TimeLog>>()
    val files = HashMap<String, ByteArray>()
    val comments = ArrayList<Comment>()
    /** PDF exports of posts, by export id: their titles. */
    val exports = HashMap<String, String>()
    val tasks = arrayListOf(
        Task("6001", "Draft the release notes", "3001", listOf("1001", "1002"), "Tomorrow", false),
        Task("6002", "Review the design mockups", "3002", listOf("1001"), "Yesterday", true),
        Task("6003", "Book the meeting room", "3001", listOf("1003"), "Friday", false),
    )

    /** Reported posts and comments, and reported users. */
    fun reportCounts() = Pair(reported.values.count { it.type != "USER" }, reported.values.count { it.type == "USER" })
    private var nextId = 9000
    fun newId(): String = (nextId++).toString()

    val routes = HashMap<String, (Request) -> JsonObject>()

    /** APIs that answer with a file's bytes (null: not found). */
    val fileRoutes = HashMap<String, (Request) -> ByteArray?>()

    init {
        val general = Group("3001", "Everyone", false, me.zuid).apply { members += users.keys; description = "The whole network" }
        val design = Group("3002", "Design", true, me.zuid).apply { members += listOf("1001", "1002"); joinRequests += "1003" }
        groups[general.id] = general
        groups[design.id] = design
        listOf(
            // Listed first, shown last (the feed lists the newest first): a broadcast another member hosts, and another of the user's.
            Stream("7008", "BROADCAST", "Design sync", "Weekly, with the design group", general.id, me.zuid).apply { confkey = "conf-7008" },
            Stream("7007", "BROADCAST", "Quarterly review", "From the board room", general.id, "1002").apply { confkey = "conf-7007" },
            Stream("7001", "STATUS", "Welcome", "Welcome to the network", general.id, "1002"),
            Stream("7002", "QUESTION", "Which editor do you use?", "Tell us what you use and why", general.id, me.zuid),
            Stream("7003", "TOWNHALL", "When is the next release?", "Asked at the town hall", general.id, "1004"),
            Stream("7004", "BROADCAST", "All-hands broadcast", "Live from the main hall", general.id, me.zuid).apply { confkey = "conf-7004" },
            Stream("7006", "ZOOM_MEETING", "Design review", "Online, with the agency", general.id, "1002").apply { joinLink = "https://meet.example/design-review" },
            Stream("7005", "STATUS", "Lunch on Friday?", "Who is in for lunch on Friday", design.id, "1003").apply { awaitingModeration = true },
        ).forEach { streams[it.id] = it }
        notifications["8001"] = Notification("8001", "Ben Ortiz commented on your post")
        notifications["8002"] = Notification("8002", "Chen Wei asked a question")
        comments += Comment("5101", "7002", null, "1002", "I use a plain text editor")
        comments += Comment("5102", "7002", null, "1004", "An IDE, for the refactoring tools").apply { reactions["1003"] = "LIKE" }
        comments += Comment("5103", "7003", null, "1002", "Next month, if the tests pass")
        streams.getValue("7003").upvotes += "1002"
        files["rec-1"] = ByteArray(4096) { (it % 251).toByte() }
        streams.getValue("7004").recordings += "rec-1"
        comments += Comment("5104", "7004", null, "1003", "Can we get the slides?", isPrivate = true)
        homeRoutes()
        communityRoutes()
        streamRoutes()
    }

    private fun checkScope(request: Request) {
        if (request.string("scopeID") != scopeId) throw ApiFailure("Unknown network")
    }

    /** Queues a push message for the app (the server's side of the WMS channel). */
    fun pushMessage(fill: JsonObject.() -> Unit) {
        push += PushMessage(push.size + 1, JsonObject().apply { put("scopeId", scopeId); fill() }.toString())
    }

    /** The broadcasts of the conference [confkey] are over: the app is told (BROADCAST_END). */
    fun broadcastEnded(confkey: String) = streams.values.filter { it.confkey == confkey }.forEach { s ->
        s.confOver = true
        pushMessage { put("activityType", "BROADCAST_END"); put("streamId", s.id) }
    }

    fun userJson(zuid: String) = JsonObject().apply {
        put("zuid", zuid); put("id", zuid); put("name", users[zuid]?.name)
    }

    fun commentJson(c: Comment, s: Stream) = JsonObject().apply {
        put("id", c.id); put("content", c.content); put("parentId", c.parentId); put("isPinned", c.isPinned); put("isAnonymous", c.isAnonymous)
        put("userDetails", if (c.isAnonymous) JsonObject() else userJson(c.authorZuid))
        put("formatedTime", "Today"); put("createdTime", c.createdTime)
        put("canMakeAsBestComment", s.type == "QUESTION" && s.authorZuid == me.zuid && c.parentId == null && s.bestCommentId != c.id)
        put("isLiked", me.zuid in c.reactions)
        reactionsJson(c.reactions, this)
    }

    fun streamJson(s: Stream) = JsonObject().apply {
        put("id", s.id); put("type", s.type); put("title", s.title); put("content", s.content)
        put("partition", JsonObject().apply { put("id", s.groupId); put("name", groups[s.groupId]?.name) })
        put("userDetails", userJson(s.authorZuid))
        put("bookmarked", s.bookmarked); put("locked", s.locked); put("mustRead", s.mustRead)
        reactionsJson(s.reactions, this)
        if (s.type == "TOWNHALL") put("reactionType", if (me.zuid in s.upvotes) "UPVOTE" else if (me.zuid in s.downvotes) "DOWNVOTE" else "")
        put("upvoteCount", s.upvotes.size); put("downvoteCount", s.downvotes.size)
        put("formatedTime", s.formatedTime)
        put("canComment", !s.locked)
        s.confkey?.let { key ->
            put("broadcast", JsonObject().apply {
                put("confkey", key)
                put("recordings", s.recordings.toJsonArray { id ->
                    JsonObject().apply { put("fileId", id); put("fileName", "$id.mp4"); put("fileSize", files[id]?.size?.toString()); put("contentType", "video/mp4"); put("extension", "mp4") }
                })
            })
        }
        if (s.type == "BROADCAST" || s.joinLink != null) put("event", JsonObject().apply {
            put("streamId", s.id)
            s.joinLink?.let { link -> put("onlineMeeting", JsonObject().apply { put("joinLink", link) }) }
        })
        put("commentCount", comments.count { it.streamId == s.id && !it.isPrivate })
        put("privateCommentCount", comments.count { it.streamId == s.id && it.isPrivate })
        put("canAnonymousComment", s.type == "TOWNHALL")
        put("isAnswerPosted", comments.any { it.streamId == s.id && it.authorZuid == me.zuid })
        s.bestCommentId?.let { id -> comments.firstOrNull { it.id == id }?.let { put("bestComment", commentJson(it, s)) } }
    }

    private fun homeRoutes() {
        routes["userDetails"] = {
            success("userDetails") {
                put("zuid", me.zuid); put("name", me.name); put("scopeID", scopeId); put("isScopeAdmin", me.isScopeAdmin)
                put("requestsCount", groups.values.sumOf { it.joinRequests.size })
                put("moderationPostCount", streams.values.count { it.awaitingModeration })
                put("reportPostsCount", reportCounts().first); put("reportUsersCount", reportCounts().second)
                put("groups", groups.values.toList().toJsonArray { g -> JsonObject().apply { put("id", g.id); put("name", g.name) } })
                put("customApps", listOf(mapOf("name" to "Leave tracker", "creatorlinkurl" to "https://creator.example/leave-tracker")).toJsonArray { gson.toJsonTree(it) })
            }
        }
        routes["allStreams"] = { r ->
            checkScope(r)
            success("allStreams") { put("streams", streams.values.filter { !it.awaitingModeration }.reversed().toJsonArray { streamJson(it) }) }
        }
        routes["notifications"] = { r ->
            checkScope(r)
            success("notifications") {
                put("notifications", notifications.values.toList().toJsonArray { n -> JsonObject().apply { put("id", n.id); put("message", n.message); put("isRead", n.isRead) } })
            }
        }
        routes["markNotificationAsRead"] = { r ->
            checkScope(r)
            val n = notifications[r.string("notificationId")] ?: throw ApiFailure("No such notification")
            n.isRead = true
            pushMessage { put("activityType", "READ_NOTIFICATION"); put("notificationId", n.id) }
            success("markNotificationAsRead")
        }
        routes["closeAccount"] = { r ->
            checkScope(r)
            if (users.values.none { it != me && it.isScopeAdmin }) throw ApiFailure("You are the network's only admin: make another member an admin first")
            accountClosed = true
            success("closeAccount")
        }
        routes["broadcastUserDetails"] = { r ->
            checkScope(r)
            val s = streams[r.string("streamId")]?.takeIf { it.type == "BROADCAST" } ?: throw ApiFailure("No such broadcast")
            success("broadcastUserDetails") {
                put("confkey", s.confkey); put("userOTP", "otp-${me.zuid}-${s.id}"); put("userId", "RT_1_${me.zuid}")
                put("isHost", s.authorZuid == me.zuid); put("isScheduledConference", false); put("isConfOver", s.confOver)
            }
        }
        routes["startBroadcast"] = { r ->
            checkScope(r)
            val s = streams[r.string("streamId")]?.takeIf { it.type == "BROADCAST" } ?: throw ApiFailure("No such broadcast")
            if (s.authorZuid != me.zuid) throw ApiFailure("Only the host starts it")
            if (s.confkey == null) s.confkey = "conf-${s.id}"
            success("startBroadcast")
        }
        fileRoutes["webdownload"] = { r -> r.header("event-id")?.takeIf { r.header("x-service") == "CNT" }?.let { files[it] } }
        routes["uploadFiles"] = { r ->
            checkScope(r)
            val id = newId()
            files[id] = r.body
            success("uploadFiles") { put("uploadedFiles", listOf(id).toJsonArray { com.google.gson.JsonPrimitive(it) }) }
        }
        routes["createGroup"] = { r ->
            checkScope(r)
            val name = r.string("name").trim()
            if (name.isEmpty()) throw ApiFailure("A group needs a title")
            if (groups.values.any { it.name.equals(name, ignoreCase = true) }) throw ApiFailure("A group with this title exists")
            val allHands = r.bool("isAllHands")
            if (allHands && !me.isScopeAdmin) throw ApiFailure("Only network admins create all-hands groups")
            val fileId = r.optString("fileId")?.takeIf { it.isNotEmpty() }
            if (fileId != null && fileId !in files) throw ApiFailure("No such picture")
            val group = Group(newId(), name, r.bool("isPrivate"), me.zuid, allHands, fileId)
            group.members += me.zuid
            group.members += if (allHands) users.keys else r.optString("memberIds").orEmpty().split(',').filter { it in users }
            groups[group.id] = group
            success("createGroup") { put("partition", JsonObject().apply { put("id", group.id); put("name", group.name); put("isPrivate", group.isPrivate) }) }
        }
        fun group(r: Request): Group {
            checkScope(r)
            val group = groups[r.string("partitionId")] ?: throw ApiFailure("No such group")
            if (group.isPrivate && me.zuid !in group.members) throw ApiFailure("This group is private")
            return group
        }
        fun partitionJson(g: Group) = JsonObject().apply {
            put("id", g.id); put("name", g.name); put("isPrivate", g.isPrivate); put("isAllHands", g.isAllHands); put("desc", g.description)
        }
        fileRoutes["groupPicture"] = { r -> group(r).pictureFileId?.let { files[it] } }
        routes["getGroupTabs"] = { r ->
            group(r)
            success("getGroupTabs") {
                put("tabs", listOf("FEED" to "Posts", "MEMBERS" to "Members", "INFO" to "Info").toJsonArray { (app, name) ->
                    JsonObject().apply { put("appname", app); put("name", name) }
                })
            }
        }
        routes["groupMembers"] = { r -> val g = group(r); success("groupMembers") { put("members", g.members.toList().toJsonArray { userJson(it) }) } }
        routes["infoAboutPartition"] = { r ->
            val g = group(r)
            success("infoAboutPartition") { put("partition", partitionJson(g)); put("membersCount", g.members.size); put("isAdmin", g.adminZuid == me.zuid) }
        }
        routes["partitionStreams"] = { r ->
            val g = group(r)
            success("partitionStreams") {
                put("partition", partitionJson(g)); put("anonymousPref", if (g.isPrivate) "DISABLED" else "ENABLED")
                put("streams", streams.values.filter { it.groupId == g.id && !it.awaitingModeration }.toJsonArray { streamJson(it) })
            }
        }
        routes["wms/poll"] = { r ->
            val since = r.optInt("since") ?: 0
            success("wms") { put("messages", push.filter { it.id > since }.toJsonArray { m -> JsonObject().apply { put("id", m.id); put("message", m.body) } }) }
        }
    }
}
