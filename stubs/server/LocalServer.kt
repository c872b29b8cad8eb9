// Stand-in for the app's servers that can't be had here (the main database's host, the quest and
// content server, media), on this machine. Started by the README's command and by tests, never by
// the app: the host points the app at it with the system property treespot.server
// (pl.norririo.framework.core_database.staticFactory.SERVER_PROPERTY).
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Serves the files of a data folder:
 * - GET update/modifiedAt: modified_at.json, the quest and main databases' update times;
 * - GET quest/update: quest.json, the quest database's tables;
 * - GET database/<databaseVersionId>/update: database_<databaseVersionId>.json, the main database's;
 * - GET media/<path>: media/<path> or media/<path>.<extension>, e.g. media/get/101 gives
 *   media/get/101.mp3. The app's media paths: get/<multimediaId> (sounds), picture/<multimediaId>
 *   (item photos; a ?size= is ignored), picture/category/<categoryId>, picture/quest/<questId>,
 *   picture/quest_game/<questGameId>, picture/quest_level/<levelId>, quest_task/<questTaskId>,
 *   quest_task/audio/<questTaskId> (audio tasks' sounds); see UrlProvider. Also gpx/<tripId> (trips'
 *   routes) and map/<zoom>/<x>/<y> (offline map tiles), none in the sample data.
 * The push API (url-encoded forms in; kept in memory until the server stops):
 * - POST push/register (token, language): a device that takes push messages;
 * - POST push/subscribe (token, event): the device takes the event's messages; 404 for a token
 *   not registered.
 */
object LocalServer {

    val defaultDataDir = File("stubs/server/data")

    private var server: HttpServer? = null

    private lateinit var dataDir: File

    /**
     * Each path the server answers, without its leading "/", with its handler; a path ending with
     * "/" takes every path under it, and its handler gets the rest.
     */
    private val handlers: List<Pair<String, (HttpExchange, String) -> Unit>> = listOf(
        "update/modifiedAt" to { exchange, _ -> sendFile(exchange, File(dataDir, "modified_at.json")) },
        "quest/update" to { exchange, _ -> sendFile(exchange, File(dataDir, "quest.json")) },
        "database/" to ::databaseUpdate,
        "media/" to ::media,
        "push/register" to { exchange, _ -> pushRegister(exchange) },
        "push/subscribe" to { exchange, _ -> pushSubscribe(exchange) }
    )

    /**
     * The registered devices' languages and subscribed events, by token.
     */
    val pushLanguages = mutableMapOf<String, String>()
    val pushSubscriptions = mutableMapOf<String, MutableSet<String>>()

    /**
     * Starts serving dataDir on port of this machine (0: any free one); returns the server's URL,
     * e.g. "http://127.0.0.1:41234/".
     */
    @Synchronized
    fun start(port: Int = 0, dataDir: File = defaultDataDir): String {
        stop()
        this.dataDir = dataDir
        pushLanguages.clear()
        pushSubscriptions.clear()
        val started = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        started.createContext("/") { exchange -> exchange.use { dispatch(it) } }
        started.start()
        server = started
        return "http://127.0.0.1:${started.address.port}/"
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun dispatch(exchange: HttpExchange) {
        // The app may join a base URL and a path with two slashes, which URI would read as a host.
        val path = exchange.requestURI.toString().substringBefore('?').split('/').filter { it.isNotEmpty() }.joinToString("/")
        val handler = handlers.firstOrNull { (prefix, _) ->
            if (prefix.endsWith("/")) path.startsWith(prefix) else path == prefix
        }
        if (handler == null) notFound(exchange) else handler.second(exchange, path.removePrefix(handler.first))
    }

    private fun databaseUpdate(exchange: HttpExchange, rest: String) {
        val id = rest.removeSuffix("/update").takeIf { rest.endsWith("/update") }
        if (id == null) notFound(exchange) else sendFile(exchange, File(dataDir, "database_$id.json"))
    }

    private fun media(exchange: HttpExchange, rest: String) {
        val requested = File(dataDir, "media/$rest")
        val file = requested.takeIf { it.isFile }
            ?: requested.parentFile?.listFiles()?.firstOrNull { it.isFile && it.nameWithoutExtension == requested.name }
        if (file == null) notFound(exchange) else sendFile(exchange, file)
    }

    @Synchronized
    private fun pushRegister(exchange: HttpExchange) {
        val form = readUrlEncodedForm(exchange)
        val token = form["token"] ?: return exchange.sendResponseHeaders(400, -1)
        pushLanguages[token] = form["language"].orEmpty()
        pushSubscriptions.getOrPut(token) { mutableSetOf() }
        exchange.sendResponseHeaders(204, -1)
    }

    @Synchronized
    private fun pushSubscribe(exchange: HttpExchange) {
        val form = readUrlEncodedForm(exchange)
        val events = pushSubscriptions[form["token"]] ?: return notFound(exchange)
        events += form["event"] ?: return exchange.sendResponseHeaders(400, -1)
        exchange.sendResponseHeaders(204, -1)
    }

    private fun readUrlEncodedForm(exchange: HttpExchange): Map<String, String> =
        exchange.requestBody.readBytes().toString(Charsets.UTF_8).split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun sendFile(exchange: HttpExchange, file: File) {
        if (!file.isFile) return notFound(exchange)
        exchange.responseHeaders.add("Content-Type", contentTypes[file.extension] ?: "application/octet-stream")
        exchange.sendResponseHeaders(200, file.length())
        file.inputStream().use { it.copyTo(exchange.responseBody) }
    }

    private fun notFound(exchange: HttpExchange) = exchange.sendResponseHeaders(404, -1)

    private val contentTypes = mapOf(
        "json" to "application/json; charset=utf-8",
        "mp3" to "audio/mpeg",
        "png" to "image/png",
        "jpg" to "image/jpeg"
    )
}

/**
 * Serves args[0] (default stubs/server/data) on port args[1] (default: a free one) until stopped,
 * and prints its URL.
 */
fun main(args: Array<String>) {
    val dataDir = args.getOrNull(0)?.let(::File) ?: LocalServer.defaultDataDir
    println(LocalServer.start(args.getOrNull(1)?.toInt() ?: 0, dataDir))
}
