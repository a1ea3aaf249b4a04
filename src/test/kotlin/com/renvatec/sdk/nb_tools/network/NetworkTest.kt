package com.renvatec.sdk.nb_tools.network

import com.renvatec.sdk.nb_tools.ToolsCore
import com.renvatec.sdk.nb_tools.network.cache.CacheWithRequestFailure
import com.renvatec.sdk.nb_tools.network.cache.LoadInfo
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Tag
import retrofit2.http.Url

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    interface Api {
        @GET
        fun get(@Url url: String, @Tag info: LoadInfo): Call<ResponseBody>
    }

    private val hits = AtomicInteger()
    private val codes = ConcurrentLinkedQueue<Int>()
    private lateinit var server: HttpServer
    private lateinit var client: OkHttpClient
    private lateinit var url: String

    /** https on 127.0.0.1 with a key made for this run; the client is Network's, trusting that key */
    @Before
    fun startServer() {
        ToolsCore.init(RuntimeEnvironment.getApplication())
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls.first)
        }
        serve(server)
        url = "https://127.0.0.1:${server.address.port}/book.json"
        client = Network.okHttpClient.newBuilder().sslSocketFactory(tls.first.socketFactory, tls.second).build()
    }

    companion object {
        private val tls: Pair<SSLContext, X509TrustManager> by lazy {
            val store = File.createTempFile("nbkey", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            ProcessBuilder(keytool, "-genkeypair", "-keyalg", "EC", "-alias", "t", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.path,
                "-storepass", "secret1", "-keypass", "secret1").start().waitFor()
            val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret1".toCharArray()) } }
            val kmf = KeyManagerFactory.getInstance("SunX509").apply { init(keys, "secret1".toCharArray()) }
            val tmf = TrustManagerFactory.getInstance("PKIX").apply { init(keys) }
            SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, tmf.trustManagers, null) } to
                tmf.trustManagers[0] as X509TrustManager
        }
    }

    private fun serve(server: HttpServer) {
        server.createContext("/") { exchange ->
            val body = "answer ${hits.incrementAndGet()}".toByteArray()
            exchange.sendResponseHeaders(codes.poll() ?: 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun failedGetIsTriedTwiceMore() {
        codes.addAll(listOf(500, 500, 200))
        client.newCall(Request.Builder().url(url).build()).execute().use {
            assertEquals(200, it.code())
            assertEquals("answer 3", it.body()!!.string())
        }
        codes.addAll(listOf(500, 500, 500, 500))
        client.newCall(Request.Builder().url(url).build()).execute().use { assertEquals(500, it.code()) }
        assertEquals(6, hits.get())
    }

    @Test
    fun cachedAnswerServedWhenTheNetworkFails() {
        val api = Retrofit.Builder().baseUrl("https://127.0.0.1/").client(client).build().create(Api::class.java)
        assertEquals("answer 1", api.get(url, CacheWithRequestFailure("user1")).execute().body()!!.string())
        server.stop(0)
        val cached = api.get(url, CacheWithRequestFailure("user1")).execute()
        assertEquals("cache data", cached.message())
        assertEquals("answer 1", cached.body()!!.string())
        // nothing cached under another id: the failure comes through
        assertThrows(IOException::class.java) { api.get(url, CacheWithRequestFailure("user2")).execute() }
    }

    @Test
    fun plainHttpIsRefused() {
        val plain = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        serve(plain)
        try {
            val request = Request.Builder().url("http://127.0.0.1:${plain.address.port}/book.json").build()
            val e = assertThrows(IOException::class.java) { Network.okHttpClient.newCall(request).execute() }
            assertEquals("http protocol not supported.", e.message)
            assertEquals(0, hits.get())
        } finally {
            plain.stop(0)
        }
    }
}
