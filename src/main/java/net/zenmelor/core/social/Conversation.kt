/*
 * Serializable summary of a conversation with its unread count.
 */
package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys last_message and last_message_at map through SerialName and may be null; unread has no
 * default, so input must supply it.
 */
@Serializable
data class Conversation(
    val id: Long,
    val type: String,
    val title: String,
    @SerialName("last_message") val lastMessage: String?,
    @SerialName("last_message_at") val lastMessageAt: String?,
    val unread: Int,
)
