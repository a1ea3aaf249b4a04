/*
 * Stand-in for the PEP book authorisation server and book content server, which this project cannot reach.
 * An https server on 127.0.0.1 (a port the system picks) with the sample book under standin/pep/book:
 * - POST /thirdPartyService/book_init.json and book_init_v3.json: the request body of PepAuthUtils.bodyEncrypt;
 *   answers {"errcode","errmsg","data"}, data = EncipherUtils.encrypt(JSON of BookInitialize); an unknown book
 *   gives errcode 40004. Every book is unpaid (is_buy false) until a test calls markBought.
 * - GET /thirdPartyService/book_list.json: the books it holds, data encrypted the same way.
 * - GET /books/<bookId>/<file>: the book JSON (its jsonurl) and the page images and audio it names.
 * start() also makes this JVM trust the server's certificate and points PepHost at it.
 */
package standin.pep

import com.renvatec.pepsdk.data.PepAllBookData
import com.renvatec.pepsdk.data.PepBook
import com.renvatec.pepsdk.data.PepHost
import com.renvatec.sdk.data.BookInitialize
import com.renvatec.sdk.data.EngineInfo
import com.renvatec.sdk.data.EngineType
import com.renvatec.sdk.data.InitConfig
import com.renvatec.sdk.nb_tools.EncipherUtils
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import okio.ByteString.Companion.decodeBase64
import org.json.JSONObject

class PepServer private constructor(private val server: HttpsServer) {

    /** A book the server holds: its files are under standin/pep/book on the class path */
    class Book(val id: String, val name: String, val category: String, val files: List<String>)

    val books = listOf(
        Book(SAMPLE_BOOK_ID, "英语 三年级 上册（示例）", "小学英语",
            listOf("book.json", "page0.png", "page1.png", "page2.png", "track1.wav", "track2.wav", "track3.wav"))
    )

    val baseUrl = "https://127.0.0.1:${server.address.port}"

    /** "bookId/userId" pairs a test marked bought */
    private val bought = ConcurrentHashMap.newKeySet<String>()

    /** Requests received, e.g. "POST /thirdPartyService/book_init_v3.json" */
    val requests = java.util.concurrent.CopyOnWriteArrayList<String>()

    fun jsonUrl(bookId: String) = "$baseUrl/books/$bookId/book.json"

    /** Only for tests: the server then answers is_buy true for this book and user */
    fun markBought(bookId: String, userId: String) {
        bought.add("$bookId/$userId")
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        requests.add("${exchange.requestMethod} ${exchange.requestURI.path}")
        val path = exchange.requestURI.path
        val book = books.firstOrNull { path.startsWith("/books/${it.id}/") }
        when {
            path.matches(Regex("/thirdPartyService/book_init(_v3)?\\.json")) -> {
                val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                val request = body.optString("data").takeIf { it.isNotEmpty() }
                    ?.let { JSONObject(EncipherUtils.decryptRjData(it.decodeBase64()?.toByteArray()) ?: "{}") } ?: body
                respondJson(exchange, bookInit(request.optString("book_id"), request.optString("user_id")))
            }
            path == "/thirdPartyService/book_list.json" -> {
                val list = PepAllBookData(books.map { PepBook(it.id, it.name, it.category) })
                respondJson(exchange, ok(NBMoshi.moshi.adapter(PepAllBookData::class.java).toJson(list)))
            }
            book != null && path.substringAfterLast('/') in book.files -> {
                val name = path.substringAfterLast('/')
                var bytes = resource(name)
                if (name.endsWith(".json")) {
                    bytes = bytes.toString(Charsets.UTF_8).replace("\${BASE}", "$baseUrl/books/${book.id}").toByteArray()
                }
                respond(exchange, 200, TYPES[name.substringAfterLast('.')] ?: "application/octet-stream", bytes)
            }
            else -> respond(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun bookInit(bookId: String, userId: String): JSONObject {
        val book = books.firstOrNull { it.id == bookId }
            ?: return JSONObject().put("errcode", "40004").put("errmsg", "书本不存在:$bookId").put("data", "")
        val info = BookInitialize(
            engine_info = EngineInfo(
                jsonurl = jsonUrl(book.id),
                timestamp = System.currentTimeMillis().toString(),
                bookId = book.id,
                engineType = EngineType.ENGINE_RJ,
                category_lesson = book.category,
                item_title = book.name,
                is_exp = true,
                isNoBrowsePaidPage = true,
            ).apply { isBuy = "$bookId/$userId" in bought },
            // the signing certificates the server authorises for its books: the reader's check compares the app's with them
            config = InitConfig(appSignatures = AUTHORISED_SIGNATURES)
        )
        return ok(NBMoshi.moshi.adapter(BookInitialize::class.java).toJson(info))
    }

    private fun ok(json: String) = JSONObject().put("errcode", "0").put("errmsg", "").put("data", EncipherUtils.encrypt(json))

    private fun respondJson(exchange: HttpExchange, json: JSONObject) =
        respond(exchange, 200, "application/json; charset=utf-8", json.toString().toByteArray())

    private fun respond(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val SAMPLE_BOOK_ID = "pep-sample-1"

        /** MD5 of the one signing certificate the stand-in authorises (a made-up licensed app, not this one) */
        private val AUTHORISED_SIGNATURES = listOf("5D41402ABC4B2A76B9719D911017C592")

        private val TYPES = mapOf("json" to "application/json; charset=utf-8", "png" to "image/png", "wav" to "audio/wav")

        private fun resource(name: String): ByteArray =
            PepServer::class.java.getResourceAsStream("/standin/pep/book/$name")!!.use { it.readBytes() }

        fun start(): PepServer {
            val keyStore = KeyStore.getInstance("PKCS12").apply {
                PepServer::class.java.getResourceAsStream("/standin/pep/standin.p12")!!.use { load(it, PASSWORD) }
            }
            val context = SSLContext.getInstance("TLS").apply {
                init(KeyManagerFactory.getInstance("PKIX").apply { init(keyStore, PASSWORD) }.keyManagers, null, null)
            }
            trust(keyStore)
            val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.httpsConfigurator = HttpsConfigurator(context)
            return PepServer(server).also { pep ->
                server.createContext("/") { exchange -> exchange.use { pep.handle(it) } }
                server.start()
                System.setProperty(PepHost.PROPERTY, pep.baseUrl)
            }
        }

        private val PASSWORD = "standin".toCharArray()

        /** Clients of this JVM (OkHttp, HttpsURLConnection) trust the stand-in's certificate */
        private fun trust(keyStore: KeyStore) {
            val trustStore = KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setCertificateEntry("standin", keyStore.getCertificate("standin"))
            }
            val file = File.createTempFile("standin-trust", ".p12").apply { deleteOnExit() }
            file.outputStream().use { trustStore.store(it, PASSWORD) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStorePassword", String(PASSWORD))
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            val context = SSLContext.getInstance("TLS").apply {
                init(null, TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trustStore) }.trustManagers, null)
            }
            SSLContext.setDefault(context)
            HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        }
    }
}
