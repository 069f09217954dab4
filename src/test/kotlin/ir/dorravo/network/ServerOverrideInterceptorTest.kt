package ir.dorravo.network

import backend.StubBackend
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class ServerOverrideInterceptorTest {
    private val saved: String? = System.getProperty(ServerOverrideInterceptor.PROPERTY)

    @After
    fun restore() {
        if (saved == null) System.clearProperty(ServerOverrideInterceptor.PROPERTY)
        else System.setProperty(ServerOverrideInterceptor.PROPERTY, saved)
    }

    @Test
    fun setServerTakesSchemeHostAndPortAndKeepsPathAndQuery() {
        StubBackend("app", "key").start().use { backend ->
            System.setProperty(ServerOverrideInterceptor.PROPERTY, backend.baseUrl)
            val client = OkHttpClient.Builder().addInterceptor(ServerOverrideInterceptor).build()
            val url = "https://gateway.sdk-backend.example/config/?version=1.2&versionCode=3&appId=app"

            val status = client.newCall(Request.Builder().url(url).build()).execute().use { it.code }

            assertEquals(200, status)
            val received = backend.requests.single()
            assertEquals("/config/", received.path)
            assertEquals(mapOf("version" to "1.2", "versionCode" to "3", "appId" to "app"), received.query)
        }
    }

    @Test
    fun unsetServerLeavesTheRequestAlone() {
        System.clearProperty(ServerOverrideInterceptor.PROPERTY)
        var sent: HttpUrl? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(ServerOverrideInterceptor)
            .addInterceptor(Interceptor { chain ->
                sent = chain.request().url
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(204).message("").body("".toResponseBody()).build()
            })
            .build()
        val url = "https://entry.sdk-backend.example/a/b?c=d"

        client.newCall(Request.Builder().url(url).build()).execute().close()

        assertEquals(url, sent.toString())
    }
}
