// Stand-in for the creator server: the /api/v2, /mobileapi/v2 and accounts paths that the app's
// URL builders name (user, workspaces, applications, sections, components, form meta, records,
// report records, counts and CSV exports, comments, files, demo users, push notifications, approvals, print
// audit, gallery installs, connections, ZML pages and their gallery images, token delete), on this machine's loopback. Its
// state (users, workspaces, applications with their forms, reports, records and pages) is loaded
// from seed.json and kept in memory. It answers JSON in the shapes the SDK's parsers read and the
// user as the XML the SDK's XML parser reads. It stands in for the licence decision too: the
// section list always says license_enabled false.
// Start: CreatorServer.start() (port 8791, or -Dcreator.server.port), CreatorServer.start(0) for a
// free port, or startTls(sslContext) for HTTPS; start() also listens with TLS on a second port
// (8792, -Dcreator.server.tlsPort) with a self-signed certificate made at start, as an on-premise
// server does. The app reaches it through ZOHOCreator.prefix and its creator and accounts domains
// (accounts paths also under /iam, where an on-premise server keeps them).
package creatorserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.concurrent.Executors
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject
import selfsigned.SelfSignedCertificate

class CreatorServer private constructor(requestedPort: Int, sslContext: SSLContext?) {
    val state = CreatorState(JSONObject(File(seedPath()).readText()))
    private val server: HttpServer = listen(requestedPort, sslContext)

    /** The TLS listener beside the plain one (start()): the same routes and state. */
    private var tlsServer: HttpServer? = null

    private fun listen(port: Int, sslContext: SSLContext?): HttpServer {
        val listener = if (sslContext != null) {
            HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
                httpsConfigurator = HttpsConfigurator(sslContext)
            }
        } else {
            HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        }
        listener.executor = Executors.newCachedThreadPool { r -> Thread(r, "creator-server").apply { isDaemon = true } }
        listener.createContext("/") { exchange -> exchange.use { handle(it) } }
        listener.start()
        return listener
    }

    val port get() = server.address.port

    /** The host and port the app takes as its creator (and accounts) domain. */
    val domain get() = "127.0.0.1:$port"

    fun stop() {
        server.stop(0)
        tlsServer?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestHeaders.getFirst("X-HTTP-Method-Override") ?: exchange.requestMethod
        val body = exchange.requestBody.readBytes()
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val params = HashMap<String, String>()
        parseForm(exchange.requestURI.rawQuery, params)
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body.decodeToString(), params)
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.substringAfterLast(' ') ?: params["authtoken"]
        val request = Request(method, exchange.requestURI.path.trim('/').split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") },
            params, body, contentType, exchange.requestHeaders.getFirst("environment"), token)
        val response = try {
            synchronized(state) { state.route(request) }
        } catch (e: ApiError) {
            Response(e.status, JSONObject().put("code", e.code).put("message", e.message).toString())
        }
        val bytes = response.bytes ?: response.text.toByteArray()
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split('&')?.filter { '=' in it }?.forEach {
            val (k, v) = it.split('=', limit = 2)
            into[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
        }
    }

    companion object {
        private fun seedPath(): String {
            System.getProperty("creator.server.seed")?.let { return it }
            return listOf("../stubs/creator-server/seed.json", "stubs/creator-server/seed.json").first { File(it).exists() }
        }

        /**
         * On the port the run tool uses (8791 unless -Dcreator.server.port says otherwise), and with TLS on
         * 8792 (-Dcreator.server.tlsPort) with a self-signed certificate made now, which no one trusts.
         */
        @JvmStatic
        fun start(): CreatorServer = start(Integer.getInteger("creator.server.port", 8791)).apply {
            val keyStore = SelfSignedCertificate.keyStore(Files.createTempDirectory("creator-server").toFile(), "creator", "127.0.0.1", "creator")
            tlsServer = listen(Integer.getInteger("creator.server.tlsPort", 8792), SelfSignedCertificate.serverContext(keyStore, "creator"))
        }

        @JvmStatic
        fun start(port: Int): CreatorServer = CreatorServer(port, null)

        @JvmStatic
        fun startTls(sslContext: SSLContext): CreatorServer = CreatorServer(0, sslContext)
    }
}

class Request(val method: String, val path: List<String>, val params: Map<String, String>, val body: ByteArray, val contentType: String,
              val environment: String?, val token: String?) {
    fun json(): JSONObject = if (body.isEmpty()) JSONObject() else JSONObject(body.decodeToString())
}

class Response(val status: Int, val text: String, val contentType: String = "application/json; charset=utf-8", val bytes: ByteArray? = null)

class ApiError(val status: Int, val code: Int, message: String) : Exception(message)
