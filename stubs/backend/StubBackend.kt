/*
 * Stands in for the SDK's backend servers, which cannot be reached from here: the parcel
 * entry (POST /), the gateway (GET /config/, POST /identity), the SDK config host
 * (GET /config/sdk-config) and the crash report store (POST /api/6/store/). One JDK HttpServer on
 * 127.0.0.1; the SDK reaches it through the `dorravo.server` system property. It checks what the
 * SDK sends, records every request and answers from its own state.
 */
package backend

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubBackend(val appId: String, val apiKey: String) : Closeable {

    /** One request as received, with the status and body it was answered with. */
    data class Recorded(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: String,
        val status: Int,
        val response: String
    )

    private class Reply(val status: Int, val body: Any?)

    private val json: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java).lenient()

    private val recorded = CopyOnWriteArrayList<Recorded>()
    private val acceptedParcels = CopyOnWriteArrayList<Map<String, Any?>>()
    private val storedCrashes = CopyOnWriteArrayList<Map<String, Any?>>()
    private val failures = mutableMapOf<String, Int>()

    /** Device identity -> metrixUserId handed out for it. */
    private val userIds = mutableMapOf<String, String>()
    /** Custom user id -> automationUserId handed out for it. */
    private val automationIds = mutableMapOf<String, String>()

    /** What `GET /config/` answers for this app. */
    val config: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())
    /** What `GET /config/sdk-config` answers as `config` (Time values as milliseconds). */
    val sdkConfig: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())
    /** The server clock is the local clock plus this offset. */
    @Volatile
    var clockOffsetMillis: Long = 0L

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val requests: List<Recorded> get() = recorded.toList()

    val baseUrl: String
        get() = "http://127.0.0.1:" + (server ?: throw IllegalStateException("not started")).address.port

    fun start(): StubBackend {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        httpServer.executor = pool
        httpServer.createContext("/") { exchange -> handle(exchange) }
        httpServer.start()
        server = httpServer
        executor = pool
        return this
    }

    override fun close() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The parsed bodies of the parcels `POST /` accepted, in arrival order. */
    fun parcels(): List<Map<String, Any?>> = acceptedParcels.toList()

    /** The parsed bodies of the crash reports `POST /api/6/store/` kept, in arrival order. */
    fun crashReports(): List<Map<String, Any?>> = storedCrashes.toList()

    /** Answers the next [count] requests to [path] with 500. */
    fun failNext(path: String, count: Int) {
        synchronized(failures) { failures[path] = count }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val method = exchange.requestMethod
            val path = exchange.requestURI.path
            val query = parseQuery(exchange.requestURI.rawQuery)
            val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            exchange.requestHeaders.forEach { (name, values) -> headers[name] = values.joinToString(",") }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)

            val reply = takeFailure(path) ?: answer(method, path, query, headers, body)
            val text = json.toJson(reply.body)
            recorded.add(Recorded(method, path, query, headers, body, reply.status, text))

            val bytes = text.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        } finally {
            exchange.close()
        }
    }

    private fun takeFailure(path: String): Reply? = synchronized(failures) {
        val left = failures[path] ?: 0
        if (left <= 0) return null
        failures[path] = left - 1
        Reply(500, mapOf("error" to "failure requested for $path"))
    }

    private fun answer(
        method: String,
        path: String,
        query: Map<String, String>,
        headers: Map<String, String>,
        body: String
    ): Reply = when {
        path == "/" && method == "POST" -> parcel(headers, body)
        path == "/config/" && method == "GET" -> appConfig(query)
        path == "/identity" && method == "POST" -> identity(body)
        path == "/config/sdk-config" && method == "GET" -> Reply(
            200,
            mapOf(
                "timestamp" to System.currentTimeMillis() + clockOffsetMillis,
                "config" to synchronized(sdkConfig) { LinkedHashMap(sdkConfig) }
            )
        )
        path == "/api/6/store/" && method == "POST" -> crash(headers, body)
        path in setOf("/", "/config/", "/identity", "/config/sdk-config", "/api/6/store/") ->
            Reply(405, mapOf("error" to "method $method not allowed on $path"))
        else -> Reply(404, mapOf("error" to "no such path $path"))
    }

    private fun parcel(headers: Map<String, String>, body: String): Reply {
        val sentAppId = headers["X-Application-Id"]
        val sentKey = headers["X-API-Key"]
        if (sentAppId.isNullOrEmpty() || sentKey.isNullOrEmpty()) {
            return Reply(401, mapOf("error" to "missing X-Application-Id or X-API-Key"))
        }
        if (sentAppId != appId || sentKey != apiKey) {
            return Reply(403, mapOf("error" to "unknown application id or API key"))
        }
        val parcel = parseObject(body) ?: return Reply(400, mapOf("error" to "parcel is not a JSON object"))
        acceptedParcels.add(parcel)
        val messages = parcel["messages"] as? List<*>
        return Reply(200, mapOf("accepted" to (messages?.size ?: 0)))
    }

    private fun appConfig(query: Map<String, String>): Reply {
        if (query["appId"] != appId) {
            return Reply(403, mapOf("error" to "unknown application id ${query["appId"]}"))
        }
        return Reply(200, synchronized(config) { LinkedHashMap(config) })
    }

    private fun identity(body: String): Reply {
        val model = parseObject(body) ?: return Reply(400, mapOf("error" to "identification is not a JSON object"))
        // The custom user id is the app's own name for its user; the rest identifies the device.
        val customKey = model.keys.firstOrNull { normalized(it) == "customuserid" }
        val customUserId = customKey?.let { model[it] as? String }?.takeIf { it.isNotEmpty() }
        val deviceFields = model.filterKeys { it != customKey }.filterValues { it != null && it != "" }
        val androidId = deviceFields.entries.firstOrNull { normalized(it.key).contains("androidid") }?.value
        val identity = androidId?.let { "androidId=$it" }
            ?: deviceFields.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        if (identity.isEmpty()) {
            return Reply(400, mapOf("error" to "no device identifier sent"))
        }
        val answer = linkedMapOf<String, Any?>("availability" to true)
        synchronized(userIds) {
            answer["metrixUserId"] = userIds.getOrPut(identity) { UUID.randomUUID().toString() }
            if (customUserId != null) {
                answer["automationUserId"] = automationIds.getOrPut(customUserId) { UUID.randomUUID().toString() }
            }
        }
        return Reply(200, answer)
    }

    private fun crash(headers: Map<String, String>, body: String): Reply {
        // Only checks that X-Sentry-Auth is present and not empty, unlike a Sentry server, which
        // also checks the public key it carries against the project and turns down an unknown key.
        if (headers["X-Sentry-Auth"].isNullOrEmpty()) {
            return Reply(401, mapOf("error" to "missing X-Sentry-Auth"))
        }
        val report = parseObject(body) ?: return Reply(400, mapOf("error" to "report is not a JSON object"))
        storedCrashes.add(report)
        // Answers with a fresh random id, whereas Sentry answers with the event id of the report
        // it stored.
        return Reply(200, mapOf("id" to UUID.randomUUID().toString().replace("-", "")))
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseObject(body: String): Map<String, Any?>? =
        try {
            json.fromJson(body) as? Map<String, Any?>
        } catch (e: Exception) {
            null
        }

    private fun normalized(key: String) = key.lowercase().filter { it.isLetterOrDigit() }

    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        val result = LinkedHashMap<String, String>()
        raw.split('&').filter { it.isNotEmpty() }.forEach { pair ->
            val eq = pair.indexOf('=')
            val name = if (eq < 0) pair else pair.substring(0, eq)
            val value = if (eq < 0) "" else pair.substring(eq + 1)
            result[URLDecoder.decode(name, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
        }
        return result
    }
}
