package net.zenmelor.core.net

import org.junit.Assert.*
import org.junit.Test

class ApiErrorTest {
    private fun err(status: Int, body: String? = """{"message":"srv","error":"e"}""", retry: String? = null) =
        ApiError.fromResponse(status, body, retry)

    @Test
    fun eachStatusMapsToItsCase() {
        assertEquals(ApiError.Unauthorized("srv"), err(401))
        assertEquals(ApiError.Forbidden("srv"), err(403))
        assertEquals(ApiError.NotFound("srv"), err(404))
        assertEquals(ApiError.Unavailable("srv"), err(503))
        assertEquals("srv", err(503).userMessage)
        assertEquals(ApiError.Http(418, "srv"), err(418))
        val server = err(500, """{"message":"SQLSTATE[42S02] boom"}""")
        assertEquals(ApiError.Server(500), server)
        assertEquals("Something went wrong on our side. Try again.", server.userMessage)
    }

    @Test
    fun validationCarriesFieldErrors() {
        val v = err(422, """{"errors":{"email":["Taken.","Bad."],"name":["Required."]}}""") as ApiError.Validation
        assertEquals("Taken.", v.fieldError("email"))
        assertNull(v.fieldError("phone"))
        assertEquals("Taken.", v.userMessage)
        assertEquals("Check the details and try again.", err(422, "{}").userMessage)
    }

    @Test
    fun retryAfterHeader() {
        fun secs(h: String?) = (err(429, null, h) as ApiError.TooManyRequests).retryAfterSeconds
        assertNull(secs(null))
        assertNull(secs("Wed, 21 Oct 2015 07:28:00 GMT"))
        assertEquals(0, secs("-5"))
        assertEquals("Slow down a little. Try again in 30 seconds.", err(429, null, " 30 ").userMessage)
        assertEquals("Slow down a little. Try again in 1 second.", err(429, null, "1").userMessage)
        assertEquals("Slow down a little. Try again in a moment.", err(429, null, "-5").userMessage)
    }

    @Test
    fun serverMessageFallbacks() {
        assertEquals("Nope", err(403, """{"message":"  ","error":"Nope"}""").userMessage)
        assertEquals("You can't open this.", err(403, """{"message":"","error":" "}""").userMessage)
        assertEquals("We couldn't find that.", err(404, "<html>Not Found</html>").userMessage)
        assertEquals("Your session ended. Sign in again.", err(401, null).userMessage)
        assertEquals("Something went wrong. Try again.", err(400, "").userMessage)
    }
}
