// The pulse server stand-in's post and comment APIs (see PulseServer.kt).
package pulseserver

import com.google.gson.JsonObject

class Comment(val id: String, val streamId: String, val parentId: String?, val authorZuid: String, var content: String,
              val isAnonymous: Boolean = false, val isPrivate: Boolean = false) {
    var isPinned = false
    val reactions = LinkedHashMap<String, String>()
    /** When it was written (ms), each comment later than the one before. */
    val createdTime = synchronized(Companion) { maxOf(System.currentTimeMillis(), lastCreated + 1).also { lastCreated = it } }

    companion object {
        private var lastCreated = 0L
    }
}

internal fun PulseState.streamRoutes() {
    fun checkScope(r: Request) { if (r.string("scopeID") != scopeId) throw ApiFailure("Unknown network") }
    fun stream(r: Request): Stream = streams[r.string("streamId")] ?: throw ApiFailure("This post was deleted")

    routes["singleStream"] = { r -> checkScope(r); val s = stream(r); success("singleStream") { put("stream", streamJson(s)) } }
    routes["likeStream"] = { r ->
        checkScope(r)
        val s = stream(r)
        val type = r.optString("reactionType").orEmpty()
        if (type.isEmpty()) s.reactions.remove(me.zuid) else s.reactions[me.zuid] = type
        success("likeStream") { reactionsJson(s.reactions, this) }
    }
    routes["voteStream"] = { r ->
        checkScope(r)
        val s = stream(r)
        if (s.locked) throw ApiFailure("This question is locked")
        s.upvotes.remove(me.zuid); s.downvotes.remove(me.zuid)
        when (r.string("vote")) {
            "UPVOTE" -> s.upvotes += me.zuid
            "DOWNVOTE" -> s.downvotes += me.zuid
        }
        success("voteStream")
    }
    routes["bookmarkStream"] = { r -> checkScope(r); stream(r).bookmarked = true; success("bookmarkStream") }
    routes["unbookmarkStream"] = { r -> checkScope(r); stream(r).bookmarked = false; success("unbookmarkStream") }
    routes["lockStream"] = { r ->
        checkScope(r)
        val s = stream(r)
        if (s.authorZuid != me.zuid && !me.isScopeAdmin) throw ApiFailure("Not allowed")
        s.locked = r.bool("lock")
        success("lockStream")
    }
    fun schedule(r: Request, name: String, apply: (Stream, String) -> Unit): JsonObject {
        checkScope(r)
        val s = stream(r)
        val time = "%04d-%02d-%02d %02d:%02d".format(r.int("year"), r.int("month"), r.int("day"), r.int("hour"), r.int("minute"))
        if (r.int("month") !in 1..12 || r.int("hour") !in 0..23 || r.int("minute") !in 0..59) throw ApiFailure("Bad time")
        apply(s, time)
        return success(name) { put("formatedTime", time) }
    }
    routes["updateScheduledPostTime"] = { r -> schedule(r, "updateScheduledPostTime") { s, t -> s.scheduledFor = t; s.formatedTime = t } }
    routes["setPostReminder"] = { r -> schedule(r, "setPostReminder") { s, t -> s.reminder = t } }
    routes["reactedMembers"] = { r ->
        checkScope(r)
        success("reactedMembers") { put("userDetails", stream(r).reactions.entries.toList().toJsonArray { (zuid, type) -> userJson(zuid).apply { put("reactionType", type) } }) }
    }
    routes["shareStream"] = { r ->
        checkScope(r)
        val s = stream(r)
        val group = groups[r.string("partitionId")] ?: throw ApiFailure("No such group")
        if (me.zuid !in group.members) throw ApiFailure("You are not in this group")
        if (r.bool("move")) {
            if (s.authorZuid != me.zuid && !me.isScopeAdmin) throw ApiFailure("Not allowed")
            streams[s.id] = Stream(s.id, s.type, s.title, s.content, group.id, s.authorZuid)
        } else {
            val copy = Stream(newId(), "SHARED", s.title, s.content, group.id, me.zuid)
            streams[copy.id] = copy
        }
        success("shareStream")
    }
    routes["addTask"] = { r ->
        checkScope(r)
        val s = stream(r)
        val title = r.string("title").trim()
        if (title.isEmpty()) throw ApiFailure("A task needs a title")
        tasks += Task(newId(), title, s.groupId, listOf(me.zuid), "", false)
        success("addTask") { put("stream", streamJson(s)) }
    }
    routes["addStream"] = { r ->
        checkScope(r)
        val group = r.optString("partitionId")?.let { groups[it] ?: throw ApiFailure("No such group") } ?: groups.values.first()
        if (me.zuid !in group.members) throw ApiFailure("You are not in this group")
        val s = Stream(newId(), r.optString("type") ?: "STATUS", r.optString("title").orEmpty(), r.string("content"), group.id, me.zuid)
        r.optString("fileId")?.takeIf { it.isNotEmpty() }?.let { if (it !in files) throw ApiFailure("No such file"); s.voiceNoteFileId = it }
        streams[s.id] = s
        pushMessage { put("activityType", "NEW_STREAM"); put("streamId", s.id) }
        success("singleStream") { put("stream", streamJson(s)) }
    }
    routes["editStream"] = { r ->
        checkScope(r)
        val s = stream(r)
        if (s.authorZuid != me.zuid) throw ApiFailure("Not allowed")
        s.content = r.string("content"); r.optString("title")?.let { s.title = it }; r.optString("campaignUrl")?.let { s.campaignUrl = it }
        pushMessage { put("activityType", "STREAM_EDIT"); put("streamId", s.id) }
        success("singleStream") { put("stream", streamJson(s)) }
    }

    // comments
    fun comment(r: Request): Comment = comments.firstOrNull { it.id == r.string("commentId") } ?: throw ApiFailure("This comment was deleted")
    routes["allComments"] = { r ->
        checkScope(r)
        val s = stream(r)
        val private = r.bool("isPrivate")
        val top = comments.filter { it.streamId == s.id && it.parentId == null && it.isPrivate == private }
        success("allComments") {
            put("comments", top.toJsonArray { c -> commentJson(c, s).apply { put("replies", comments.filter { it.parentId == c.id }.toJsonArray { commentJson(it, s) }) } })
            put("privateCommentCount", comments.count { it.streamId == s.id && it.isPrivate })
        }
    }
    routes["addComment"] = { r ->
        checkScope(r)
        val s = stream(r)
        if (s.locked) throw ApiFailure("Comments are turned off")
        val parent = r.optString("parentId")?.takeIf { it.isNotEmpty() }?.let { id -> comments.firstOrNull { it.id == id } ?: throw ApiFailure("No such comment") }
        val c = Comment(newId(), s.id, parent?.parentId ?: parent?.id, me.zuid, r.string("content"), r.bool("isAnonymous"), r.bool("isPrivate"))
        comments += c
        pushMessage {
            put("activityType", "NEW_COMMENT"); put("streamId", s.id)
            put("commentType", if (s.type == "QUESTION" || s.type == "TOWNHALL") "ANSWER" else "COMMENT")
        }
        success("addComment") { put("comment", commentJson(c, s)) }
    }
    routes["pinComment"] = { r ->
        checkScope(r)
        val c = comment(r)
        c.isPinned = r.bool("pin")
        success("pinComment") { put("comment", commentJson(c, streams.getValue(c.streamId))) }
    }
    // No translation happens in this stub: the comment comes back with its own text behind the
    // language code in brackets, where a translation service would return the text in that
    // language.
    routes["translateComment"] = { r ->
        checkScope(r)
        val c = comment(r)
        val language = r.string("languageCode")
        success("translateComment") { put("comment", commentJson(c, streams.getValue(c.streamId)).apply { put("content", "[$language] ${c.content}") }) }
    }
    routes["likeComment"] = { r ->
        checkScope(r)
        val c = comment(r)
        val type = r.optString("reactionType").orEmpty()
        if (type.isEmpty()) c.reactions.remove(me.zuid) else c.reactions[me.zuid] = type
        success("likeComment") { reactionsJson(c.reactions, this) }
    }
    routes["updateBestComment"] = { r ->
        checkScope(r)
        val s = stream(r)
        if (s.authorZuid != me.zuid) throw ApiFailure("Only the asker picks the best answer")
        s.bestCommentId = if (r.bool("isBestComment")) comment(r).id else null
        success("updateBestComment")
    }
    fileRoutes["exportToPdf"] = { r ->
        checkScope(r)
        r.string("exportId").takeIf { it in exports }?.let { "%PDF-1.4\n% ${exports[it]}\n%%EOF\n".toByteArray() }
    }
}

internal fun reactionsJson(reactions: Map<String, String>, into: JsonObject) {
    into.put("likeCount", reactions.size)
    into.put("reactionType", reactions["1001"])
    into.put("reactions", reactions.values.groupingBy { it }.eachCount().entries.toList().toJsonArray { (type, count) ->
        JsonObject().apply { put("type", type); put("count", count) }
    })
}
