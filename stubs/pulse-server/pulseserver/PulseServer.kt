// Stand-in for the pulse server: the REST API that the app's retrofit ApiInterface names and the
// push (WMS) channel, on this machine's loopback, with its state (users, groups, posts,
// comments, tasks, badges, reports, moderation, notifications) kept in memory. Every reply wraps
// its payload under the API's name with "result" success or failure, as the app reads it.
// The signed-in user (Asha Rao, 1001) is the network's admin; -Dpulse.server.admins=1004 (zuids)
// makes others admins too. The only admin can't close their account; a closed one's calls are refused.
// Start: PulseServer.start() (port 8790, or -Dpulse.server.port, also served at the meeting server's
// address), or PulseServer.start(0) for a free port; the app finds it through BuildConstants.PULSE_API_URL.
package pulseserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import meetingserver.MeetingServer

class PulseServer private constructor(requestedPort: Int) {
    val state = PulseState()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
    private val handler = HttpHandler { exchange -> exchange.use { handle(it) } }

    init {
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "pulse-server").apply { isDaemon = true } }
        server.createContext("/", handler)
        server.start()
    }

    val port get() = server.address.port
    val baseUrl get() = "http://127.0.0.1:$port/"

    fun stop() = server.stop(0)

    /**
     * Also answers at the meeting server stand-in's address (started here) and returns that address
     * as the pulse API's: the app takes the meeting server's address from the pulse API's. The
     * meeting server tells it when a broadcast's conference ends.
     */
    fun behindMeetingServer(): String {
        MeetingServer.otherPaths = handler
        MeetingServer.conferenceEnded = { key -> synchronized(state) { state.broadcastEnded(key) } }
        return MeetingServer.start() + "/"
    }

    private fun handle(exchange: HttpExchange) {
        val params = HashMap<String, String>()
        val body = exchange.requestBody.readBytes()
        val form = exchange.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")
        listOfNotNull(exchange.requestURI.rawQuery, body.decodeToString().takeIf { form })
            .flatMap { it.split('&') }.filter { '=' in it }
            .forEach { val (k, v) = it.split('=', limit = 2); params[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8") }
        val path = exchange.requestURI.path.trim('/')
        if (exchange.requestHeaders.getFirst("Authorization").isNullOrBlank()) return reply(exchange, 401, failure("unauthorized", "No token"))
        val name = if (path == "webdownload") path else path.removePrefix("api/")
        if (state.accountClosed) return reply(exchange, 401, failure(name, "This account is closed"))
        state.fileRoutes[name]?.let { file ->
            val headers = exchange.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.first() }
            val bytes = synchronized(state) { try { file(Request(params, body, headers)) } catch (e: ApiFailure) { null } }
                ?: return reply(exchange, 404, failure(name, "No such file"))
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
            return
        }
        val handler = state.routes[name] ?: return reply(exchange, 404, failure(name, "No such API"))
        val reply = try {
            synchronized(state) { handler(Request(params, body)) }
        } catch (e: ApiFailure) {
            failure(name, e.message ?: "failure")
        }
        reply(exchange, 200, reply)
    }

    private fun failure(name: String, reason: String) = JsonObject().apply {
        add(name, JsonObject().apply { addProperty("result", "failure"); addProperty("reason", reason) })
    }

    private fun reply(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private var running: PulseServer? = null

        /**
         * Starts the server once (port from -Dpulse.server.port, else 8790) behind the meeting server
         * and points the app there (-Dpulse.api.url), as a run needs it; returns the server.
         */
        @JvmStatic
        fun start(): PulseServer = start(System.getProperty("pulse.server.port", "8790").toInt())
            .also { System.setProperty("pulse.api.url", it.behindMeetingServer()) }

        @JvmStatic
        @Synchronized
        fun start(port: Int): PulseServer {
            running?.takeIf { port == 0 || it.port == port }?.let { if (port != 0) return it }
            return PulseServer(port).also { running = it }
        }
    }
}

/** The query (and form) parameters of a call. */
class Request(val params: Map<String, String>, val body: ByteArray = ByteArray(0), val headers: Map<String, String> = emptyMap()) {
    fun header(name: String): String? = headers[name.lowercase()]
    fun string(name: String): String = params[name] ?: throw ApiFailure("Missing $name")
    fun optString(name: String): String? = params[name]
    fun int(name: String): Int = string(name).toIntOrNull() ?: throw ApiFailure("Bad $name")
    fun optInt(name: String): Int? = params[name]?.toIntOrNull()
    fun bool(name: String): Boolean = params[name] == "true"
}

class ApiFailure(message: String) : Exception(message)

internal val gson = Gson()

/** `{name: {"result":"success", ...fields}}`. */
internal fun success(name: String, fill: JsonObject.() -> Unit = {}): JsonObject =
    JsonObject().apply { add(name, JsonObject().apply { addProperty("result", "success"); fill() }) }

internal fun JsonObject.put(key: String, value: Any?) {
    when (value) {
        null -> add(key, null)
        is JsonElement -> add(key, value)
        is String -> addProperty(key, value)
        is Number -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        else -> add(key, gson.toJsonTree(value))
    }
}

internal fun <T> List<T>.toJsonArray(map: (T) -> JsonElement): JsonArray = JsonArray().also { a -> forEach { a.add(map(it)) } }
