package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/** A member of the network. */
@Serializable
data class User(
    val id: Long,
    val name: String,
    val handle: String,
)
