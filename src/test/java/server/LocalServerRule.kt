package server

import com.google.gson.Gson
import org.junit.rules.ExternalResource
import pl.norririo.framework.core_database.staticFactory.SERVER_PROPERTY
import java.io.File
import java.nio.file.Files

/**
 * Runs the local server on a free port with a data folder the test writes, and points the app's
 * servers at it for the test's length.
 */
class LocalServerRule : ExternalResource() {

    val dataDir: File = Files.createTempDirectory("server-data").toFile()

    lateinit var url: String
        private set

    /**
     * Writes a data file: text as it is, anything else as JSON.
     */
    fun write(name: String, content: Any) {
        File(dataDir, name).apply { parentFile.mkdirs() }.writeText(content as? String ?: Gson().toJson(content))
    }

    override fun before() {
        // The same port in every test: the app's objects made once (PushFacade) keep the URL they read first.
        url = LocalServer.start(port, dataDir)
        port = url.substringAfterLast(':').trimEnd('/').toInt()
        System.setProperty(SERVER_PROPERTY, url)
    }

    private companion object {
        var port = 0
    }

    override fun after() {
        LocalServer.stop()
        System.clearProperty(SERVER_PROPERTY)
        dataDir.deleteRecursively()
    }
}

/**
 * One table's rows in the server's update format; columns names each row's values in order.
 */
fun table(name: String, columns: String, vararg rows: List<Any?>) =
    mapOf("table" to name, "rows" to rows.map { columns.split(",").zip(it).toMap() })
