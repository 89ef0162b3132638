package net.zenmelor.core.common

import kotlinx.serialization.Serializable

/** An error response body: a message or error text, and field errors for a 422. */
@Serializable
data class ErrorBody(
    val message: String? = null,
    val error: String? = null,
    val errors: Map<String, List<String>>? = null,
)
