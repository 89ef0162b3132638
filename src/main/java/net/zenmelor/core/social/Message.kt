package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One message of a conversation. */
@Serializable
data class Message(
    val id: Long,
    val body: String,
    @SerialName("created_at") val createdAt: String,
)
