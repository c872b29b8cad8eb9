// Stand-in for the app's servers that can't be had here (the main database's host, the quest and
// content server, media), on this machine. Started by the README's command and by tests, never by
// the app: the host points the app at it with the system property treespot.server
// (pl.norririo.framework.core_database.staticFactory.SERVER_PROPERTY).
package server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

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
 *   routes: the sample data has trip 9's, trip 4's comes with the app) and map/<zoom>/<x>/<y>
 *   (offline map tiles, none in the sample data).
 * The push API (url-encoded forms in; kept in memory until the server stops):
 * - POST push/register (token, language): a device that takes push messages;
 * - POST push/subscribe (token, event): the device takes the event's messages; 404 for a token
 *   not registered.
 * The quest ranking's API (multipart forms in, JSON out; kept in memory until the server stops):
 * - POST quest/api/register (login, password, confirmPassword, email): a new player and their token;
 * - POST quest/api/save (token, data: a played quest as SendGameUtils makes it): the quest's score
 *   for the player, from quest.json's game scores and the scores of the tasks solved; error 4002
 *   when a quest, game or task is not in quest.json (the app's quests must be synchronized);
 * - GET quest/api/ranking: players by their saved quests' total score;
 * - POST quest/api/userRank (token): the player's place in it.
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
        "push/subscribe" to { exchange, _ -> pushSubscribe(exchange) },
        "quest/api/ranking" to { exchange, _ -> ranking(exchange) },
        "quest/api/register" to { exchange, _ -> register(exchange) },
        "quest/api/userRank" to { exchange, _ -> userRank(exchange) },
        "quest/api/save" to { exchange, _ -> save(exchange) }
    )

    private class User(val login: String, val token: String)

    private val users = mutableListOf<User>()

    /**
     * Each player's score per quest, by token; saving a quest again replaces its score.
     */
    private val scores = mutableMapOf<String, MutableMap<Int, Int>>()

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
        users.clear()
        scores.clear()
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
    private fun register(exchange: HttpExchange) {
        val form = readForm(exchange)
        val login = form["login"].orEmpty()
        val errors = mutableMapOf<String, List<String>>()
        if (login.isBlank()) errors["login"] = listOf("Login is required.")
        if (users.any { it.login == login }) errors["login"] = listOf("This login is taken.")
        if (form["password"].isNullOrEmpty()) errors["password"] = listOf("Password is required.")
        if (form["password"] != form["confirmPassword"]) errors["confirmPassword"] = listOf("The passwords differ.")
        if (form["email"]?.contains('@') != true) errors["email"] = listOf("The e-mail address is not valid.")
        if (errors.isNotEmpty()) return sendJson(exchange, mapOf("status" to "ERROR", "code" to 400, "errors" to errors))
        val user = User(login, UUID.randomUUID().toString())
        users += user
        sendJson(exchange, mapOf("status" to "OK", "token" to user.token))
    }

    @Synchronized
    private fun save(exchange: HttpExchange) {
        val form = readForm(exchange)
        val token = form["token"]
        if (users.none { it.token == token }) return sendJson(exchange, mapOf("status" to "ERROR", "code" to 401, "message" to "Unknown player."))
        val played = Gson().fromJson(form["data"], PlayedQuest::class.java)
        val rows = Gson().fromJson<List<Table>>(File(dataDir, "quest.json").readText(), object : TypeToken<List<Table>>() {}.type)
            .associate { it.table to it.rows }
        fun score(table: String, id: Int) = rows[table]?.firstOrNull { (it["id"] as Number).toInt() == id }?.let { (it["score"] as? Number)?.toInt() ?: 0 }
        val quest = rows["quest"]?.firstOrNull { (it["id"] as Number).toInt() == played.q }
        val games = played.g.map { game -> score("quest_game", game.g) to game.t.filter { it.so == 1 }.map { score("quest_task", it.tid) } }
        if (quest == null || games.any { (game, tasks) -> game == null || null in tasks }) {
            return sendJson(exchange, mapOf("status" to "ERROR", "code" to 4002, "message" to "Synchronize the quests."))
        }
        scores.getOrPut(token!!) { mutableMapOf() }[played.q] = games.sumOf { (game, tasks) -> game!! + tasks.sumOf { it!! } }
        sendJson(exchange, mapOf("status" to "OK"))
    }

    /**
     * Players who saved a quest, best first, with their places (1, 2, ...).
     */
    private fun rankedUsers() = users.filter { it.token in scores }
        .map { it to scores.getValue(it.token).values.sum() }
        .sortedByDescending { it.second }

    @Synchronized
    private fun ranking(exchange: HttpExchange) = sendJson(exchange, mapOf("status" to "OK",
        "ranking" to rankedUsers().mapIndexed { index, (user, score) -> mapOf("login" to user.login, "score" to score, "no" to index + 1) }))

    @Synchronized
    private fun userRank(exchange: HttpExchange) {
        val token = readForm(exchange)["token"]
        if (users.none { it.token == token }) return sendJson(exchange, mapOf("status" to "ERROR"))
        val place = rankedUsers().indexOfFirst { it.first.token == token }
        sendJson(exchange, mapOf("status" to "OK", "rank" to if (place < 0) null else place + 1))
    }

    /** A quest as the app sends it: its id and its games, each with its tasks (id, solved 1 or 0). */
    private class PlayedQuest(val q: Int, val g: List<PlayedGame>)
    private class PlayedGame(val g: Int, val t: List<PlayedTask>)
    private class PlayedTask(val tid: Int, val so: Int)
    private class Table(val table: String, val rows: List<Map<String, Any?>>)

    /**
     * The parts of a multipart/form-data request body, by name.
     */
    private fun readForm(exchange: HttpExchange): Map<String, String> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
        val body = exchange.requestBody.readBytes().toString(Charsets.ISO_8859_1)
        return body.split("--$boundary").mapNotNull { part ->
            val name = Regex("name=\"([^\"]*)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1)
            name?.let { it to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8) }
        }.toMap()
    }

    private fun sendJson(exchange: HttpExchange, content: Any) {
        val bytes = Gson().toJson(content).toByteArray()
        exchange.responseHeaders.add("Content-Type", contentTypes.getValue("json"))
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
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
