package pl.norririo.framework.core_database.staticFactory

import okhttp3.HttpUrl

/**
 * The system property that points every server of the app at one other server, e.g.
 * "http://127.0.0.1:8080": set by the host that runs the app, never by the app.
 */
const val SERVER_PROPERTY = "treespot.server"

/**
 * url as the app reaches it: unchanged, or with the scheme, host and port of the server that
 * SERVER_PROPERTY names, keeping its path.
 */
fun serverUrl(url: String): String {
    val server = System.getProperty(SERVER_PROPERTY)?.let { HttpUrl.parse(it) } ?: return url
    val parsed = HttpUrl.parse(url) ?: return url
    return parsed.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString()
}
