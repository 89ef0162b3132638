package net.zenmelor.core.net

import java.io.IOException
import kotlinx.serialization.json.Json
import net.zenmelor.core.common.ErrorBody

/**
 * Classified API failure. [fromResponse] maps an HTTP status (and optional error body) to a case.
 * [userMessage] gives a human sentence suited to direct display.
 */
sealed class ApiError {
    /** A displayable, human message. Never blank. */
    abstract val userMessage: String

    /** The HTTP status code, or `null` when there was no response (e.g. a network failure). */
    open val status: Int? get() = null

    /** 401 -> session ended, sign in again. */
    data class Unauthorized(val message: String?) : ApiError() {
        override val status get() = 401
        override val userMessage get() = message.orIfBlank("Your session ended. Sign in again.")
    }

    /** 403 -> not permitted. */
    data class Forbidden(val message: String?) : ApiError() {
        override val status get() = 403
        override val userMessage get() = message.orIfBlank("You can't open this.")
    }

    /** 404. */
    data class NotFound(val message: String?) : ApiError() {
        override val status get() = 404
        override val userMessage get() = message.orIfBlank("We couldn't find that.")
    }

    /** 422. Carries a field-to-messages map so a form can highlight the offending input. */
    data class Validation(
        val message: String?,
        val errors: Map<String, List<String>> = emptyMap(),
    ) : ApiError() {
        override val status get() = 422
        override val userMessage
            get() =
                message.orIfBlank(errors.values.firstOrNull()?.firstOrNull().orIfBlank("Check the details and try again."))

        /** The first server message for [field], if any. */
        fun fieldError(field: String): String? = errors[field]?.firstOrNull()
    }

    /** 429 -> rate limited. [retryAfterSeconds] is the `Retry-After` header when supplied, else `null`. */
    data class TooManyRequests(val retryAfterSeconds: Int?) : ApiError() {
        override val status get() = 429
        override val userMessage
            get() = when (val s = retryAfterSeconds) {
                // A header of 0 or a negative value, clamped to 0, reads the same as a missing
                // one, so the user never sees "0 seconds".
                null, 0 -> "Slow down a little. Try again in a moment."
                1 -> "Slow down a little. Try again in 1 second."
                else -> "Slow down a little. Try again in $s seconds."
            }
    }

    /** A 5xx. Hides the raw server text; the user sees a friendly app-owned sentence. */
    data class Server(val code: Int) : ApiError() {
        override val status get() = code
        override val userMessage get() = "Something went wrong on our side. Try again."
    }

    /** Transport failure; there was no response. */
    data class Network(val cause: IOException) : ApiError() {
        override val userMessage get() = "Can't reach the server. Check your connection."
    }

    /** 503 -> the service is temporarily unavailable. */
    data class Unavailable(val message: String?) : ApiError() {
        override val status get() = 503
        override val userMessage get() = message.orIfBlank("This service is not available right now. Try again later.")
    }

    /** Any other status below 500 that is not classified above. */
    data class Http(val code: Int, val message: String?) : ApiError() {
        override val status get() = code
        override val userMessage get() = message.orIfBlank("Something went wrong. Try again.")
    }

    /** Anything that escaped the mapped categories above. */
    data class Unexpected(val cause: Throwable) : ApiError() {
        override val userMessage get() = "Something went wrong on our side. Try again."
    }

    companion object {
        /**
         * Classify a non-success HTTP response. [body] is the raw body if any; [retryAfter] is the
         * `Retry-After` header if any. [json] is the decoder used to parse the error body.
         */
        fun fromResponse(
            status: Int,
            body: String?,
            retryAfter: String?,
            json: Json = ApiJson.lenient,
        ): ApiError {
            // A body that is missing, blank or fails to decode yields null here, so every case
            // below still builds with a null server message and falls back to its own sentence.
            val parsed = parseBody(body, json)
            // A blank message gives way to the error field; an error field that is itself blank is
            // caught later by orIfBlank.
            val serverMessage = parsed?.message?.takeIf { it.isNotBlank() } ?: parsed?.error
            return when (status) {
                401 -> Unauthorized(serverMessage)
                403 -> Forbidden(serverMessage)
                404 -> NotFound(serverMessage)
                422 -> Validation(serverMessage, parsed?.errors.orEmpty())
                429 -> TooManyRequests(parseRetryAfter(retryAfter))
                // 503 is matched before the general 5xx branch, so it keeps the server's message
                // instead of the fixed Server sentence.
                503 -> Unavailable(serverMessage)
                else -> when {
                    // Statuses of 500 and above, other than 503, drop the body so raw server text
                    // never reaches the user. Any status below 500 not matched above, including
                    // 2xx or 3xx if passed in, becomes Http.
                    status >= 500 -> Server(status)
                    else -> Http(status, serverMessage)
                }
            }
        }

        private fun parseBody(body: String?, json: Json): ErrorBody? {
            if (body.isNullOrBlank()) return null
            return try {
                json.decodeFromString(ErrorBody.serializer(), body)
            } catch (e: Exception) {
                // Any decode failure is swallowed so classification never throws while handling an
                // error response.
                null
            }
        }

        /** Parse a `Retry-After` header given as whole seconds. Returns null for absent or non-numeric. */
        internal fun parseRetryAfter(value: String?): Int? = value?.trim()?.toIntOrNull()?.coerceAtLeast(0)
    }
}

private fun String?.orIfBlank(fallback: String): String = if (this.isNullOrBlank()) fallback else this

/** Run [block], returning its value as a [ApiResult.Success] or the classified failure as [ApiResult.Failure]. */
suspend fun <T> apiResult(block: suspend () -> T): ApiResult<T> =
    try {
        // Only ApiException is turned into a Failure. Other exceptions, including cancellation,
        // propagate to the caller.
        ApiResult.Success(block())
    } catch (e: ApiException) {
        ApiResult.Failure(e.error)
    }
