// Stand-in for the meeting server: the REST API under /_wmsrtc/v2 and the /wmssrv push channel
// (register + long poll), served over HTTPS with a self-signed certificate on a loopback address.
// Conferences, members, join requests and push sessions live in memory; every change is pushed to
// the members it concerns as a message named by its "opr". Media: offers get plain SDP answers
// (the WebRTC stand-in's format) and remote ICE candidates on loopback; no media flows.
// start() also points the JVM's trust store at the certificate, so the client trusts it through its
// ordinary TLS settings; the base URL is then in MeetingServer.baseUrl and the system property
// "meeting.server.url".
package meetingserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import selfsigned.SelfSignedCertificate

object MeetingServer {
    /** ACL bits (UserACL ordinals) of each role. */
    const val HOST_ACL = (1 shl 0) or (1 shl 1) or (1 shl 4) or (1 shl 16) or (1 shl 17) or (1 shl 19) or (1 shl 20)
    const val COHOST_ACL = (1 shl 4) or (1 shl 16) or (1 shl 17) or (1 shl 20)
    const val PARTICIPANT_ACL = 0

    class Member(val userId: String, var name: String) {
        var joined = false
        var audioMuted = false
        var videoMuted = false
        var unmuteRestricted = false
        val videoStreamId = "video-$userId"
    }

    class Conference(val id: String, val key: String, var hostId: String, var title: String, var waitingRoom: Boolean) {
        var active = false
        var startTime = 0L
        val members = ConcurrentHashMap<String, Member>()
        val coHosts: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val requests = ConcurrentHashMap<String, String>()
        val spotlight: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val offers = ConcurrentHashMap<String, MutableList<String>>()
        fun aclOf(userId: String) = when (userId) {
            hostId -> HOST_ACL
            in coHosts -> COHOST_ACL
            else -> PARTICIPANT_ACL
        }
    }

    class Session(val sId: String, val userId: String, val xa: String) {
        val queue = LinkedBlockingQueue<JsonObject>()
        val seq = AtomicInteger()
    }

    private val json = Json { ignoreUnknownKeys = true }
    private var server: HttpsServer? = null
    lateinit var baseUrl: String
        private set
    private lateinit var host: String
    private val conferences = ConcurrentHashMap<String, Conference>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val sessions = ConcurrentHashMap<String, Session>()

    /** Where the paths that are not its own go: the pulse server, which the app reaches at this address too. */
    var otherPaths: HttpHandler? = null

    /** Told the call key of each conference its host ends: the pulse server, whose broadcast it is. */
    var conferenceEnded: ((String) -> Unit)? = null

    @JvmStatic
    @Synchronized
    fun start(): String {
        if (server != null) return baseUrl
        val random = java.util.Random()
        host = "127.${1 + random.nextInt(254)}.${1 + random.nextInt(254)}.${1 + random.nextInt(254)}"
        val sslContext = selfSignedContext(host)
        server = HttpsServer.create(InetSocketAddress(host, 443), 64).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            executor = Executors.newCachedThreadPool { Thread(it, "meeting-server").apply { isDaemon = true } }
            createContext("/") { exchange ->
                val own = exchange.requestURI.path.let { it.startsWith("/_wmsrtc/") || it.startsWith("/wmssrv/") }
                otherPaths?.takeUnless { own }?.handle(exchange) ?: handle(exchange)
            }
            // Started from a daemon thread, so its dispatcher thread is one too and never holds the JVM open.
            kotlin.concurrent.thread(isDaemon = true) { start() }.join()
        }
        baseUrl = "https://$host"
        System.setProperty("meeting.server.url", baseUrl)
        return baseUrl
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The certificate (SelfSignedCertificate) and its trust store, with the trust store in force. */
    private fun selfSignedContext(address: String): SSLContext {
        val dir = File(System.getProperty("java.io.tmpdir"), "meeting-server-$address")
        val keyStore = SelfSignedCertificate.keyStore(dir, "meeting", address, "meeting")
        val password = "meeting".toCharArray()
        val trustStore = KeyStore.getInstance("PKCS12").apply {
            load(null, password)
            setCertificateEntry("meeting-server", keyStore.getCertificate("meeting"))
        }
        val trustStoreFile = File(dir, "trust.p12").apply { outputStream().use { trustStore.store(it, password) } }
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "meeting")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        return SelfSignedCertificate.serverContext(keyStore, "meeting")
    }

    /** A conference arranged ahead (as the pulse server would); an unknown call key makes one with its first caller as host. */
    fun createConference(callKey: String, hostId: String, title: String = "Meeting", waitingRoom: Boolean = false): Conference =
        Conference("conf-${UUID.randomUUID().toString().take(8)}", callKey, hostId, title, waitingRoom).also { conferences[it.id] = it }

    fun conference(callKey: String): Conference? = conferences.values.firstOrNull { it.key == callKey }

    /** Another kind of client (a browser) starts sharing its screen in the conference. */
    fun startScreenShare(conference: Conference, userId: String) =
        conference.members.values.filter { it.joined }.forEach { push(it.userId, offer(conference, "screen", listOf("screen-$userId"), it.userId, userId)) }

    // ---- push

    private fun push(userId: String, message: JsonObject) {
        sessions.values.filter { it.userId == userId }.forEach { it.queue.add(message) }
    }

    private fun pushAll(conference: Conference, opr: String, except: String? = null, body: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) {
        val message = message(opr, conference) { body() }
        conference.members.values.filter { it.joined && it.userId != except }.forEach { push(it.userId, message) }
    }

    private fun message(opr: String, conference: Conference, body: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) = buildJsonObject {
        put("opr", opr)
        put("conferenceId", conference.id)
        put("messageTime", System.currentTimeMillis())
        body()
    }

    /**
     * Unlike the SDP a standard WebRTC media server sends, this one has no a=ice-ufrag, a=ice-pwd
     * or a=fingerprint lines, which a standard WebRTC peer connection needs before it accepts a
     * remote description; only a peer that reads just the m=, a=mid, a=msid and direction lines
     * can use it.
     */
    private fun sdp(kind: String, streamIds: List<String>, direction: String) = buildString {
        append("v=0\r\no=- ${System.nanoTime()} 2 IN IP4 $host\r\ns=-\r\nt=0 0\r\n")
        streamIds.forEachIndexed { mid, stream ->
            append("m=$kind 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:$mid\r\na=msid:$stream $stream\r\na=$direction\r\n")
        }
    }

    private fun candidates() = buildJsonArray {
        add(buildJsonObject { put("sdpMid", "0"); put("sdpMLineIndex", 0); put("candidate", "candidate:1 1 udp 2122260223 $host 40000 typ host") })
    }

    /** A downstream offer of the given kind carrying the given streams. */
    private fun offer(conference: Conference, kind: String, streamIds: List<String>, to: String, sharerId: String? = null) =
        message("offer_sdp", conference) {
            put("connectionType", kind)
            put("offerSdp", sdp(if (kind == "screen") "video" else kind, streamIds, "sendonly"))
            put("remoteIceCandidates", candidates())
            putJsonArray("streamIds") { streamIds.forEach { add(JsonPrimitive(it)) } }
            put("turnUserName", "turn-$to")
            put("turnCredential", "secret")
            putJsonArray("turnServers") { add(JsonPrimitive("turn:$host:3478")) }
            sharerId?.let { put("conferenceHostId", it) }
        }

    private fun memberJson(member: Member) = buildJsonObject {
        put("zuid", member.userId)
        put("name", member.name)
        put("memberType", "active")
        putJsonObject("audio") { put("muted", member.audioMuted); put("unmuteRestricted", member.unmuteRestricted) }
        putJsonObject("video") { put("muted", member.videoMuted) }
    }

    // ---- HTTP

    private class Reply(val code: Int, val body: String)

    private fun ok(body: JsonElement = JsonObject(emptyMap())) = Reply(200, body.toString())

    private fun fail(code: Int, message: String) = Reply(code, buildJsonObject { put("message", message) }.toString())

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            route(exchange)
        } catch (e: Exception) {
            fail(400, e.message ?: e.toString())
        }
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery?.split('&')?.filter { '=' in it }?.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }.orEmpty()

    private fun route(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        val q = query(exchange)
        val body = exchange.requestBody.readBytes().decodeToString().let { if (it.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(it).jsonObject }
        if (path == "/wmssrv/register") return register(exchange, q)
        if (path == "/wmssrv/wmsevent") return poll(q)
        val parts = path.removePrefix("/_wmsrtc/v2/").split('/')
        if (parts[0] == "users") {
            return when (parts.getOrNull(2)) {
                "validate" -> validate(parts[1], q["callkey"].orEmpty(), q["clientotp"].orEmpty(), exchange.requestHeaders.getFirst("x-rtcp-access-key").orEmpty())
                "updateclienttoken" -> refreshToken(parts[1], exchange.requestHeaders.getFirst("x-client-access-token").orEmpty())
                else -> fail(404, "no such path")
            }
        }
        val userId = tokens[exchange.requestHeaders.getFirst("x-client-access-token")] ?: return fail(401, "invalid client access token")
        val conference = conferences[parts.getOrNull(1)] ?: return fail(404, "no such conference")
        val peer = if (parts.getOrNull(2) == "peers") parts.getOrNull(3) else null
        val action = if (peer != null) parts.getOrNull(4) else parts.getOrNull(2)
        return synchronized(conference) { conferenceAction(conference, userId, method, action, peer, body) }
    }

    private fun register(exchange: HttpExchange, q: Map<String, String>): Reply {
        val userId = q["zuid"] ?: return fail(400, "zuid missing")
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.substringAfter(' ')
        if (tokens[q["ticket"]] != userId || bearer != q["ticket"]) return fail(401, "invalid ticket")
        val session = Session("s-${UUID.randomUUID()}", userId, UUID.randomUUID().toString())
        sessions[session.sId] = session
        return ok(buildJsonArray {
            add(buildJsonObject { put("seq", session.seq.incrementAndGet()); putJsonObject("msg") { put("sId", session.sId); put("xa", session.xa) } })
        })
    }

    private fun poll(q: Map<String, String>): Reply {
        val session = sessions[q["i"]]?.takeIf { it.xa == q["xa"] } ?: return fail(401, "unknown session")
        if (tokens[q["ticket"]] != session.userId) return fail(401, "invalid ticket")
        val first = session.queue.poll(20, TimeUnit.SECONDS)
        val messages = listOfNotNull(first) + generateSequence { session.queue.poll() }
        return ok(buildJsonArray { messages.forEach { add(buildJsonObject { put("seq", session.seq.incrementAndGet()); put("msg", it) }) } })
    }

    private fun validate(userId: String, callKey: String, otp: String, accessKey: String): Reply {
        if (otp.isBlank() || accessKey.isBlank() || callKey.isBlank()) return fail(401, "invalid OTP or access key")
        val conference = synchronized(this) { conference(callKey) ?: createConference(callKey, userId) }
        val token = UUID.randomUUID().toString()
        tokens[token] = userId
        val acl = conference.aclOf(userId)
        return ok(buildJsonObject {
            put("confid", conference.id)
            putJsonObject("user") {
                put("userid", userId)
                put("dname", conference.members[userId]?.name ?: userId)
                put("aclname", if (acl == HOST_ACL) "host" else "participant")
                put("aclvalue", acl)
                put("skipwaitingroom", userId == conference.hostId)
            }
            put("wmssubdomain", host.substringBefore('.'))
            put("wmsdomain", host.substringAfter('.'))
            put("time", System.currentTimeMillis())
            putJsonObject("userroles") {
                putJsonObject("CALL_PRIMARY_ADMIN") { put("name", "Host"); put("collectivename", "Hosts") }
                putJsonObject("CALL_SECONDARY_ADMIN") { put("name", "Co-host"); put("collectivename", "Co-hosts") }
                putJsonObject("CALL_PARTICIPANT") { put("name", "Participant"); put("collectivename", "Participants") }
            }
            put("maxactivespeaker", 7)
            put("clientaccesstoken", token)
        })
    }

    private fun refreshToken(userId: String, oldToken: String): Reply {
        if (tokens.remove(oldToken) != userId) return fail(401, "invalid token")
        val token = UUID.randomUUID().toString()
        tokens[token] = userId
        val acl = conferences.values.filter { it.members.containsKey(userId) }.maxOfOrNull { it.aclOf(userId) } ?: PARTICIPANT_ACL
        return ok(buildJsonObject { put("useracl", acl); put("clientaccesstoken", token) })
    }

    private fun JsonObject.muted(key: String) = this[key]?.jsonObject?.get("muted")?.jsonPrimitive?.boolean

    private fun conferenceAction(c: Conference, userId: String, method: String, action: String?, peer: String?, body: JsonObject): Reply {
        val acl = c.aclOf(userId)
        fun allowed(bit: Int) = (acl shr bit) and 1 == 1
        // The app sends an empty name when the user kept the one the server gave: the member keeps it.
        val name = body["dname"]?.jsonPrimitive?.content?.takeIf { it.isNotEmpty() }
        return when (action) {
            null -> when (method) {
                "GET" -> ok(buildJsonObject {
                    put("title", c.title); put("is_active", c.active); put("type", "video")
                    put("waitingroomenabled", c.waitingRoom); put("conferenceId", c.id); put("conferencekey", c.key)
                    putJsonObject("host") { put("id", c.hostId); put("name", c.members[c.hostId]?.name ?: c.hostId) }
                    putJsonObject("creator") { put("id", c.hostId) }
                    put("start_time", c.startTime); put("skipwaitingroom", userId == c.hostId)
                })
                "DELETE" -> if (!allowed(1)) fail(403, "not allowed to end") else {
                    pushAll(c, "conference_end") {}
                    c.active = false
                    c.members.values.forEach { it.joined = false }
                    conferenceEnded?.invoke(c.key)
                    ok()
                }
                else -> fail(405, method)
            }
            "initiate" -> if (!allowed(0)) fail(403, "not allowed to start") else {
                c.active = true
                c.startTime = System.currentTimeMillis()
                body["title"]?.jsonPrimitive?.content?.let { c.title = it }
                val member = c.members.getOrPut(userId) { Member(userId, name ?: userId) }.apply {
                    joined = true; audioMuted = body.muted("audio") ?: false; videoMuted = body.muted("video") ?: true
                }
                push(userId, message("conference_start", c) {
                    put("title", c.title); put("conferenceHostId", c.hostId); put("conferenceHostName", member.name)
                    put("startTime", c.startTime); put("isWaitingRoomEnabled", c.waitingRoom)
                    put("turnUserName", "turn-$userId"); put("turnCredential", "secret")
                    putJsonArray("turnServers") { add(JsonPrimitive("turn:$host:3478")) }
                    putJsonObject("offerDetails") {
                        putJsonObject("audio") { put("offerSdp", sdp("audio", listOf("audio-mix"), "sendonly")); put("remoteIceCandidates", candidates()); putJsonArray("streamIds") { add(JsonPrimitive("audio-mix")) } }
                        putJsonObject("video") { put("offerSdp", sdp("video", emptyList(), "sendonly")); put("remoteIceCandidates", candidates()); putJsonArray("streamIds") {} }
                    }
                })
                ok()
            }
            "join" -> when {
                !c.active -> fail(409, "the meeting has not started")
                c.waitingRoom && !allowed(16) && c.requests[userId] != "approved" -> fail(403, "waiting for the host to let you in")
                else -> {
                    val member = c.members.getOrPut(userId) { Member(userId, name ?: userId) }.apply {
                        name?.let { this.name = it }; joined = true
                        audioMuted = body.muted("audio") ?: false; videoMuted = body.muted("video") ?: true
                    }
                    c.requests.remove(userId)
                    val others = c.members.values.filter { it.joined && it.userId != userId }
                    push(userId, offer(c, "audio", listOf("audio-mix"), userId).let { base ->
                        JsonObject(base + buildJsonObject {
                            put("title", c.title); put("startTime", c.startTime.toString()); put("isWaitingRoomEnabled", c.waitingRoom)
                            putJsonObject("host") { put("id", c.hostId); put("name", c.members[c.hostId]?.name ?: c.hostId) }
                            putJsonObject("cohostsDetails") { putJsonArray("userIds") { c.coHosts.forEach { add(JsonPrimitive(it)) } } }
                            putJsonObject("members") { c.members.values.filter { it.joined }.forEach { put(it.userId, memberJson(it)) } }
                            if (c.spotlight.isNotEmpty()) putJsonObject("spotLightMode") { put("enabled", true); putJsonArray("userIds") { c.spotlight.forEach { add(JsonPrimitive(it)) } } }
                            if (c.aclOf(userId) != PARTICIPANT_ACL) putJsonArray("waitingRoomParticipantsList") {
                                c.requests.filterValues { it == "waiting_room" }.keys.forEach { add(JsonPrimitive(it)) }
                            }
                        })
                    })
                    push(userId, offer(c, "video", others.map { it.videoStreamId }, userId))
                    others.forEach {
                        push(it.userId, message("user_in", c) {
                            put("userId", userId); put("userName", member.name); put("memberType", "active")
                            putJsonObject("audio") { put("muted", member.audioMuted); put("unmuteRestricted", member.unmuteRestricted) }
                            putJsonObject("video") { put("muted", member.videoMuted) }
                            putJsonObject("cohostsDetails") { putJsonArray("userIds") { c.coHosts.forEach { id -> add(JsonPrimitive(id)) } } }
                        })
                    }
                    ok()
                }
            }
            "requesttojoin" -> if (!c.waitingRoom) fail(409, "the waiting room is off") else {
                c.requests[userId] = "waiting_room"
                c.members.getOrPut(userId) { Member(userId, name ?: userId) }.also { m -> name?.let { m.name = it } }
                c.members.values.filter { it.joined && c.aclOf(it.userId) != PARTICIPANT_ACL }.forEach {
                    push(it.userId, message("new_users", c) { put("conferenceid", c.id); putJsonArray("participants") { add(buildJsonObject { put("userid", userId); put("dname", name ?: userId) }) } })
                    push(it.userId, message("join_request", c) { put("currentStatus", "waiting_room"); putJsonArray("userIds") { add(JsonPrimitive(userId)) } })
                }
                ok(buildJsonObject { put("dname", name ?: userId); putJsonArray("id") { add(JsonPrimitive(c.id)) } })
            }
            "approvejoin", "rejectjoin", "approveall" -> if (!allowed(17)) fail(403, "not allowed to approve or reject") else {
                val status = if (action == "rejectjoin") "rejected" else "approved"
                val ids = if (action == "approveall") c.requests.filterValues { it == "waiting_room" }.keys.toList() else listOfNotNull(peer)
                ids.forEach { c.requests[it] = status }
                (ids + c.members.values.filter { it.joined && c.aclOf(it.userId) != PARTICIPANT_ACL }.map { it.userId }).toSet().forEach {
                    push(it, message("join_request", c) { put("currentStatus", status); putJsonArray("userIds") { ids.forEach { id -> add(JsonPrimitive(id)) } } })
                }
                ok()
            }
            "leave" -> {
                val newHost = body["host_id"]?.jsonPrimitive?.content
                c.members[userId]?.joined = false
                val previousHost = c.hostId
                if (newHost != null && userId == c.hostId) c.hostId = newHost
                pushAll(c, "user_out") {
                    put("userId", userId); put("userName", c.members[userId]?.name)
                    if (newHost != null && previousHost == userId) {
                        putJsonObject("previousHost") { put("userid", userId) }
                        putJsonObject("assignedHost") { put("userid", newHost); put("aclvalue", HOST_ACL) }
                    }
                }
                ok()
            }
            "host" -> if (userId != c.hostId) fail(403, "only the host hands over") else {
                c.hostId = peer!!
                c.coHosts.remove(peer)
                pushAll(c, "host_replaced") { put("previousHostId", userId); put("assignedHostId", peer) }
                ok()
            }
            "cohost" -> if (userId != c.hostId) fail(403, "only the host names co-hosts") else {
                if (method == "DELETE") c.coHosts.remove(peer) else c.coHosts.add(peer!!)
                pushAll(c, "cohosts_modified") { putJsonArray("cohostUserIds") { c.coHosts.forEach { add(JsonPrimitive(it)) } } }
                ok()
            }
            "spotlight" -> if (!allowed(20)) fail(403, "not allowed to spotlight") else {
                if (method == "DELETE") {
                    c.spotlight.remove(peer)
                    pushAll(c, if (c.spotlight.isEmpty()) "spotlight_disabled" else "spotlight_user_removed") { put("userId", peer) }
                } else {
                    c.spotlight.add(peer!!)
                    pushAll(c, "spotlight_user") { put("userId", peer); put("actionUserId", userId) }
                }
                ok()
            }
            "mute" -> if (!allowed(4)) fail(403, "not allowed to mute") else {
                val muted = body.muted("audio") ?: true
                val restricted = body["unmute_restricted"]?.jsonPrimitive?.boolean ?: false
                if (peer != null) {
                    c.members[peer]?.apply { if (muted) audioMuted = true; unmuteRestricted = restricted }
                    pushAll(c, "av_status") {
                        put("connectionHostId", peer); put("actionUserId", userId); put("unmuteRestricted", restricted)
                        putJsonObject("audio") { put("muted", muted) }
                    }
                } else {
                    val excluded = body["excluded_ids"]?.jsonPrimitive?.content?.let { json.parseToJsonElement(it).jsonArray.map { e -> e.jsonPrimitive.content } }.orEmpty()
                    c.members.values.filter { it.userId !in excluded }.forEach { m -> if (muted) m.audioMuted = true; m.unmuteRestricted = restricted }
                    pushAll(c, "mute_all") {
                        putJsonObject("audio") { put("muted", muted) }; put("unmuteRestricted", restricted)
                        putJsonArray("excludedIds") { excluded.forEach { add(JsonPrimitive(it)) } }
                    }
                }
                ok()
            }
            "unmuterestriction" -> if (!allowed(4)) fail(403, "not allowed to restrict") else {
                val restricted = body["unmute_restricted"]?.jsonPrimitive?.boolean ?: false
                val admins = c.members.keys.filter { c.aclOf(it) != PARTICIPANT_ACL }
                c.members.values.filter { it.userId !in admins }.forEach { it.unmuteRestricted = restricted }
                pushAll(c, "unmute_restriction") {
                    put("actionUserId", userId)
                    putJsonObject("audio") { put("unmuteRestricted", restricted); putJsonArray("excludedIds") { admins.forEach { add(JsonPrimitive(it)) } } }
                }
                ok()
            }
            "updateconnectionstatus" -> {
                val member = c.members[userId] ?: return fail(404, "not a member")
                body.muted("audio")?.let {
                    if (!it && member.unmuteRestricted && c.aclOf(userId) == PARTICIPANT_ACL) return fail(403, "unmuting is restricted")
                    member.audioMuted = it
                }
                body.muted("video")?.let { member.videoMuted = it }
                pushAll(c, "av_status", except = userId) {
                    put("connectionHostId", userId); put("actionUserId", userId); put("unmuteRestricted", member.unmuteRestricted)
                    body.muted("audio")?.let { putJsonObject("audio") { put("muted", it) } }
                    body.muted("video")?.let { putJsonObject("video") { put("muted", it) } }
                }
                ok()
            }
            "offer" -> {
                val type = body["connection_type"]?.jsonPrimitive?.content ?: "audio"
                val description = body["description"]?.jsonPrimitive?.content.orEmpty()
                c.offers.getOrPut(userId) { mutableListOf() }.add("offer:$type")
                val kinds = description.lines().filter { it.startsWith("m=") }.map { it.removePrefix("m=").substringBefore(' ') }
                push(userId, message("answer_sdp", c) {
                    put("connectionType", type)
                    put("answerSdp", buildString {
                        // The answer copies only the media kinds of the offer's m= lines, each
                        // marked recvonly, with the same missing ICE and fingerprint lines as
                        // sdp(), so a standard WebRTC stack would not accept it as an answer.
                        append("v=0\r\no=- ${System.nanoTime()} 2 IN IP4 $host\r\ns=-\r\nt=0 0\r\n")
                        kinds.forEachIndexed { mid, kind -> append("m=$kind 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:$mid\r\na=recvonly\r\n") }
                    })
                    put("remoteIceCandidates", candidates())
                })
                ok()
            }
            "answer", "icecandidate" -> {
                c.offers.getOrPut(userId) { mutableListOf() }.add("$action:${body["connection_type"]?.jsonPrimitive?.content}")
                ok()
            }
            "reconnect" -> {
                val type = body["connection_type"]?.jsonPrimitive?.content ?: "audio"
                val others = c.members.values.filter { it.joined && it.userId != userId }
                if (type == "audio" || type == "video") {
                    push(userId, offer(c, type, if (type == "audio") listOf("audio-mix") else others.map { it.videoStreamId }, userId))
                }
                ok()
            }
            else -> fail(404, "no such action $action")
        }
    }
}
