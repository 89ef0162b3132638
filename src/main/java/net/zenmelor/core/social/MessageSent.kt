package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/** The reply to a sent message. */
@Serializable
data class MessageSent(val id: Long)
