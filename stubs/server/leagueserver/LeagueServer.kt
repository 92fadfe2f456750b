// Replacement for the league server (not available): a small HTTP server on this machine that keeps its
// data in memory, seeded from stubs/server/data/*.json, and serves the calls of the app's API interfaces.
package leagueserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater

/** An error answer: the status and the body {"code", "message"}. */
class ApiError(val status: Int, val code: String, message: String) : RuntimeException(message)

/** An answer with another status than 200, or another content than JSON. */
class Reply(val status: Int, val body: Any? = null, val contentType: String = "application/json")

class Call(
        val method: String,
        val pathParams: Map<String, String>,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: ByteArray
) {
    private val contentType = headers["content-type"] ?: ""

    /** Text fields of a url-encoded or multipart body. */
    val form: Map<String, String> by lazy {
        when {
            contentType.startsWith("application/x-www-form-urlencoded") -> parseQuery(String(body))
            contentType.startsWith("multipart/") -> parts.filter { it.filename == null }.associate { it.name to String(it.data) }
            else -> emptyMap()
        }
    }

    /** Parts of a multipart body. */
    val parts: List<Part> by lazy { if (contentType.startsWith("multipart/")) parseMultipart(body, contentType) else emptyList() }

    val json: JsonObject by lazy {
        if (body.isEmpty() || !contentType.contains("json")) JsonObject() else JsonParser.parseString(String(body)).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
    }

    /** A value from the path, the query, the form or the JSON body, in that order. */
    fun param(name: String): String? = pathParams[name] ?: query[name] ?: form[name]
            ?: json.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    fun required(name: String) = param(name) ?: throw ApiError(400, "missing_$name", "$name is required")

    fun int(name: String) = required(name).toInt()

    /** The signed-in user, from the token in the Authorization header. */
    val user: JsonObject? by lazy {
        val token = headers["authorization"]?.removePrefix("Bearer ") ?: return@lazy null
        val userId = LeagueServer.table("tokens").firstOrNull { it.str("token") == token }?.int("user_id") ?: return@lazy null
        LeagueServer.find("users", userId)
    }

    fun requireUser() = user ?: throw ApiError(401, "unauthorized", "Sign in first")
}

class Part(val name: String, val filename: String?, val contentType: String?, val data: ByteArray)

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
fun JsonObject.int(name: String): Int = get(name)?.takeUnless { it.isJsonNull }?.asInt ?: 0
fun JsonObject.bool(name: String): Boolean = get(name)?.takeUnless { it.isJsonNull }?.asBoolean ?: false

fun parseQuery(q: String?): Map<String, String> = q.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
    val i = it.indexOf('=')
    if (i < 0) URLDecoder.decode(it, "UTF-8") to "" else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
}

private fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = ("--" + contentType.substringAfter("boundary=").trim('"')).toByteArray()
    val parts = mutableListOf<Part>()
    var pos = indexOf(body, boundary, 0)
    while (pos >= 0) {
        val start = pos + boundary.size + 2
        val next = indexOf(body, boundary, start)
        if (next < 0) break
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
        val headers = String(body, start, headerEnd - start).lines()
        val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
        val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
        val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
        parts += Part(name, filename, type, body.copyOfRange(headerEnd + 4, next - 2))
        pos = next
    }
    return parts
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}

object LeagueServer {
    const val PORT = 18089
    /** Where the app's API lives, as NorrinorApp.getApiBaseUrl() gives it. */
    const val API = "/v3.5/"
    const val ROOT = "http://localhost:$PORT"

    val gson: Gson = GsonBuilder().serializeNulls().create()

    /** The data, table by table. */
    val db = mutableMapOf<String, MutableList<JsonObject>>()

    /** Files stored by uploads, served under /uploads/. */
    val files = mutableMapOf<String, Pair<String, ByteArray>>()

    private var server: HttpServer? = null
    private var nextId = 10000
    private val routes = mutableListOf<Route>()

    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: (Call) -> Any?)

    /** Each part of the API registers its routes here. */
    private val parts: List<LeagueServer.() -> Unit> = listOf(
            { organizationRoutes() },
            { legacyRoutes() },
            { newsRoutes(); reactionRoutes() },
            { streamRoutes() },
            { pushRoutes() },
            { loginRoutes() },
            { galleryRoutes() },
            { homeRoutes() },
            { appRoutes() },
            { adminRoutes() },
            { matchRoutes() },
            { searchRoutes() }
    )

    @JvmStatic
    @Synchronized
    fun start() {
        if (server != null) return
        reset()
        parts.forEach { it() }
        server = HttpServer.create(InetSocketAddress("localhost", PORT), 0).apply {
            executor = Executors.newCachedThreadPool { r -> Thread(r, "league-server").apply { isDaemon = true } }
            createContext("/") { handle(it) }
            start()
        }
    }

    /** Back to the seed data. */
    @JvmStatic
    @Synchronized
    fun reset() {
        db.clear()
        files.clear()
        File("stubs/server/data").listFiles { f -> f.name.endsWith(".json") }!!.sortedBy { it.name }.forEach { file ->
            JsonParser.parseString(file.readText()).asJsonObject.entrySet().forEach { (table, rows) ->
                table(table).addAll(rows.asJsonArray.map { it.asJsonObject })
            }
        }
    }

    fun table(name: String) = db.getOrPut(name) { mutableListOf() }

    fun find(table: String, id: Int) = table(table).firstOrNull { it.int("id") == id }

    fun findOr404(table: String, id: Int) = find(table, id) ?: throw ApiError(404, "not_found", "No $table $id")

    @Synchronized
    fun newId() = nextId++

    /** A new session token for the user, as a sign-in gives it. */
    @JvmStatic
    @Synchronized
    fun issueToken(userId: Int): String {
        val token = java.util.UUID.randomUUID().toString()
        table("tokens").add(JsonObject().apply { addProperty("token", token); addProperty("user_id", userId) })
        return token
    }

    fun get(path: String, handler: (Call) -> Any?) = route("GET", path, handler)
    fun post(path: String, handler: (Call) -> Any?) = route("POST", path, handler)
    fun put(path: String, handler: (Call) -> Any?) = route("PUT", path, handler)
    fun delete(path: String, handler: (Call) -> Any?) = route("DELETE", path, handler)

    /** [path] is under the API root unless it starts with "/"; "{name}" stands for one path segment. */
    private fun route(method: String, path: String, handler: (Call) -> Any?) {
        val full = if (path.startsWith("/")) path else API + path
        val names = Regex("\\{(\\w+)}").findAll(full).map { it.groupValues[1] }.toList()
        val pattern = Regex(Regex("\\{\\w+}").split(full).joinToString("([^/]+)") { Regex.escape(it) })
        routes += Route(method, pattern, names, handler)
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath
            val route = routes.firstOrNull { it.method == exchange.requestMethod && it.pattern.matches(path) }
                    ?: throw ApiError(404, "not_found", "No route for ${exchange.requestMethod} $path")
            val values = route.pattern.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
            val call = Call(exchange.requestMethod, route.names.zip(values).toMap(), parseQuery(exchange.requestURI.rawQuery),
                    exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }, exchange.requestBody.readBytes())
            synchronized(this) { route.handler(call) }.let { it as? Reply ?: Reply(if (it == null) 204 else 200, it) }
        } catch (e: ApiError) {
            Reply(e.status, mapOf("code" to e.code, "message" to e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, mapOf("code" to "server_error", "message" to e.toString()))
        }
        val bytes = when (val b = reply.body) {
            null -> ByteArray(0)
            is ByteArray -> b
            is String -> if (reply.contentType.startsWith("application/json")) gson.toJson(b).toByteArray() else b.toByteArray()
            is JsonElement -> b.toString().toByteArray()
            else -> gson.toJson(b).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A small PNG of one solid colour, the server's picture for anything it has no file for. */
    fun placeholderPng(seed: String, size: Int = 32): ByteArray {
        val rgb = seed.hashCode().let { byteArrayOf((it shr 16).toByte(), (it shr 8).toByte(), it.toByte()) }
        val raw = ByteArray(size * (size * 3 + 1)).also { for (y in 0 until size) for (x in 0 until size) rgb.copyInto(it, y * (size * 3 + 1) + 1 + x * 3) }
        val deflater = Deflater().apply { setInput(raw); finish() }
        val compressed = ByteArray(raw.size + 64).let { it.copyOf(deflater.deflate(it)) }
        fun chunk(type: String, data: ByteArray): ByteArray {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }.value.toInt()
            return int32(data.size) + type.toByteArray() + data + int32(crc)
        }
        val header = int32(size) + int32(size) + byteArrayOf(8, 2, 0, 0, 0)
        return byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10) + chunk("IHDR", header) + chunk("IDAT", compressed) + chunk("IEND", ByteArray(0))
    }

    private fun int32(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("League server on $ROOT$API")
        Thread.currentThread().join()
    }
}
