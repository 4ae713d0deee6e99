/*
 * Stand-in for the IPTV provider's Xtream server (not the provider's code): a small HTTPS server on 127.0.0.1 that
 * answers player_api.php, as the app calls it, from the data in stubs/xtream.json, and serves the update file
 * /app/plxtv.apk when one is given. Programme times are counted back from now, so catch-up works on any day.
 * Its certificate is made by the JDK's keytool for 127.0.0.1 and is the test JVM's trust store.
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Base64
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Answers player_api.php from the JSON data file, checking the username and password on every
 * request and choosing the reply by the action parameter, and serves the update APK only while
 * updateApk is set. Building an instance builds the shared TLS context on first use, which runs
 * keytool and points this JVM's trust store at the new key store, so that store is replaced each
 * run.
 */
class XtreamStub(dataFile: File = File("stubs/xtream.json")) {
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { httpsConfigurator = HttpsConfigurator(tls) }

    /** The file served as /app/plxtv.apk; none: 404. */
    var updateApk: File? = null

    val url: String get() = "https://127.0.0.1:${server.address.port}"

    fun start(): XtreamStub {
        server.createContext("/player_api.php") { send(it, 200, answer(query(it)).toString().toByteArray()) }
        server.createContext("/app/plxtv.apk") { ex -> updateApk?.let { send(ex, 200, it.readBytes()) } ?: send(ex, 404, ByteArray(0)) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun query(ex: HttpExchange): Map<String, String> = (ex.requestURI.rawQuery ?: "").split("&")
        .filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun send(ex: HttpExchange, status: Int, body: ByteArray) {
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }

    private fun byCategory(name: String, categoryId: String?) =
        JsonArray().apply { list(name).filter { categoryId == null || it["category_id"].asString == categoryId }.forEach(::add) }

    private fun answer(q: Map<String, String>): JsonElement {
        val account = list("accounts").firstOrNull { it["username"].asString == q["username"] && it["password"].asString == q["password"] }
            ?: return JsonObject().apply { add("user_info", JsonObject().apply { addProperty("auth", 0) }) }
        val categories = data.getAsJsonObject("categories")
        return when (q["action"]) {
            null -> JsonObject().apply {
                add("user_info", account.deepCopy().apply { remove("password"); addProperty("auth", 1) })
            }
            "get_live_categories" -> categories["live"]
            "get_vod_categories" -> categories["vod"]
            "get_series_categories" -> categories["series"]
            "get_live_streams" -> byCategory("live", q["category_id"])
            "get_vod_streams" -> byCategory("vod", q["category_id"])
            "get_series" -> byCategory("series", q["category_id"])
            "get_series_info" -> list("series").firstOrNull { it["series_id"].asString == q["series_id"] } ?: JsonObject()
            "get_short_epg" -> programmes(q["stream_id"], onlyFromNow = true)
            "get_simple_data_table" -> programmes(q["stream_id"], onlyFromNow = false)
            else -> JsonArray()
        }
    }

    private fun programmes(streamId: String?, onlyFromNow: Boolean): JsonObject {
        val now = System.currentTimeMillis() / 1000
        val listings = JsonArray()
        for (p in list("programmes").filter { it["stream_id"].asString == streamId }) {
            val start = now - (p["hours_ago"].asDouble * 3600).toLong()
            val stop = start + p["minutes"].asLong * 60
            if (onlyFromNow && stop <= now) continue
            listings.add(JsonObject().apply {
                addProperty("id", p["id"].asString)
                addProperty("title", Base64.getEncoder().encodeToString(p["title"].asString.toByteArray()))
                addProperty("start_timestamp", start)
                addProperty("stop_timestamp", stop)
            })
        }
        return JsonObject().apply { add("epg_listings", listings) }
    }

    companion object {
        private val tls: SSLContext by lazy {
            val store = File("target/xtream-stub.p12").apply { delete() }
            ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keystore", store.path,
                "-storetype", "PKCS12", "-storepass", "xtream", "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2").start().waitFor()
            System.setProperty("javax.net.ssl.trustStore", store.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "xtream")
            val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "xtream".toCharArray()) } }
            SSLContext.getInstance("TLS").apply {
                init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, "xtream".toCharArray()) }.keyManagers, null, null)
            }
        }
    }
}
