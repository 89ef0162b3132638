package net.zenmelor.core.net

import com.sun.net.httpserver.HttpServer
import java.net.*
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.*
import net.zenmelor.core.auth.SessionEvents
import net.zenmelor.core.crm.CrmApi
import net.zenmelor.core.order.*
import net.zenmelor.core.social.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class) // see LoaderPagerTest
class ApiClientTest {
    data class Req(val method: String, val path: String, val query: String?, val auth: String?, val body: String)

    private val reqs = CopyOnWriteArrayList<Req>()
    @Volatile private var canned = Triple<Int, String, String?>(200, "{}", null)
    @Volatile private var token: String? = "tok"
    private lateinit var server: HttpServer
    private lateinit var client: ApiClient

    @Before fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val u = ex.requestURI
            reqs += Req(ex.requestMethod, u.rawPath, u.rawQuery, ex.requestHeaders.getFirst("Authorization"),
                ex.requestBody.readBytes().decodeToString())
            val (code, body, retry) = canned
            retry?.let { ex.responseHeaders.add("Retry-After", it) }
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        client = ApiClient("http://127.0.0.1:${server.address.port}/v1/") { token }
    }

    @After fun stop() = server.stop(0)

    private fun answer(body: String, code: Int = 200, retry: String? = null) { canned = Triple(code, body, retry) }

    private suspend fun errorOf(call: suspend () -> Any): ApiError =
        try { call(); throw AssertionError() } catch (e: ApiException) { e.error }

    private val post = """{"id":9,"type":"text","visibility":"public","author":{"id":7,"name":"A","handle":"a"},
        "media":[],"counts":{"reactions":3},"my_reaction":"like","url":"u","created_at":"t"}"""

    @Test
    fun socialApi() = runBlocking {
        val api = SocialApi(client)
        answer("""{"data":{"id":7,"name":"A B","handle":"a b"}}""")
        assertEquals(User(7, "A B", "a b"), api.user("a b"))
        assertEquals(Req("GET", "/v1/users/a%20b", null, "Bearer tok", ""), reqs.last())

        answer("""{"data":[$post],"meta":{"page":2,"per_page":5,"total":6,"last_page":2}}""")
        val page = api.feed("latest", 2, 5)
        assertEquals("tab=latest&page=2&per_page=5", reqs.last().query)
        assertEquals(3, page.data.single().counts.reactions)

        answer("""{"data":$post}""")
        assertEquals("like", api.createPost("hi & \"you\"").myReaction)
        assertEquals(Req("POST", "/v1/posts", null, "Bearer tok", """{"body":"hi & \"you\""}"""), reqs.last())
        api.createPost("x", "private")
        assertEquals("""{"body":"x","visibility":"private"}""", reqs.last().body)

        answer("""{"deleted":true}""")
        assertTrue(api.deletePost(9).deleted)
        assertEquals("DELETE", reqs.last().method)
    }

    @Test
    fun orderApi() = runBlocking {
        val api = OrderApi(client)
        token = null
        answer("""{"open":true,"slots":{"today":[{"value":"12:00","label":"Noon"}]}}""")
        assertEquals("Noon", api.slots("delivery").slots.getValue("today")[0].label)
        assertEquals(Req("GET", "/v1/slots", "fulfilment=delivery", null, ""), reqs.last())

        answer("""{"total_cents":1250,"total":"₹12.50"}""")
        assertEquals("₹12.50", api.quote(QuoteRequest("pickup", listOf(QuoteLine(5, 2, note = "no chilli ☺")))).total)
        assertEquals(Req("POST", "/v1/quote", null, null, """{"fulfilment":"pickup","lines":[{"item_id":5,"qty":2,"options":[],"note":"no chilli ☺"}]}"""), reqs.last())

        answer("""{"order":{"number":12,"status":"out","label":"L","fulfilment":"delivery","steps":[],
            "final":false,"courier":{"name":"Raj"},"events":[]}}""")
        assertEquals("Raj", api.track("a/b c").order.courier?.name)
        assertEquals("/v1/track/a%2Fb%20c", reqs.last().path)
    }

    @Test
    fun crmErrorsAreClassified() = runBlocking {
        val api = CrmApi(client)
        val expired = AtomicInteger()
        val watch = launch(Dispatchers.Unconfined) { SessionEvents.events.collect { expired.incrementAndGet() } }
        answer("""{"message":"Expired"}""", 401)
        token = null
        errorOf { api.me() }
        token = "tok"
        assertEquals(ApiError.Unauthorized("Expired"), errorOf { api.me() })
        withTimeout(5_000) { while (expired.get() == 0) delay(10) }
        assertEquals(1, expired.get())
        watch.cancel()

        answer("""{"error":"No deal"}""", 404)
        assertEquals(ApiError.NotFound("No deal"), errorOf { api.deal(1) })
        answer("""{"message":"Invalid","errors":{"title":["Too long."]}}""", 422)
        assertEquals("Too long.", (errorOf { api.deal(1) } as ApiError.Validation).fieldError("title"))
        answer("", 429, "7")
        assertEquals(ApiError.TooManyRequests(7), errorOf { api.deal(1) })
        answer("""{"message":"stack trace"}""", 500)
        assertEquals(ApiError.Server(500), errorOf { api.deal(1) })
        answer("", 200)
        assertTrue(errorOf { api.logout() } is ApiError.Unexpected)

        val port = ServerSocket(0).use { it.localPort }
        val dead = CrmApi(ApiClient("http://127.0.0.1:$port") { "tok" })
        assertTrue(errorOf { dead.me() } is ApiError.Network)
    }

    @Test
    fun nullAndBlankQueryValuesAreDropped() = runBlocking {
        val api = CrmApi(client)
        answer("""{"data":[],"meta":{"page":1,"per_page":20,"total":0,"last_page":1}}""")
        api.deals(stageId = null, q = "  ")
        assertEquals("page=1&per_page=20", reqs.last().query)
        api.deals(stageId = 3, owner = "me & you", q = "a+b")
        assertEquals("stage_id=3&owner=me%20%26%20you&q=a%2Bb&page=1&per_page=20", reqs.last().query)
    }
}
