/*
 * Serializable payload pairing a token and its ability names with a User.
 */
package net.zenmelor.core.social

import kotlinx.serialization.Serializable

@Serializable
data class DemoTokenResponse(
    val token: String,
    val abilities: List<String>,
    val user: User
)
