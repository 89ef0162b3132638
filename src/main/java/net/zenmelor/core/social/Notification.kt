package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One notification. */
@Serializable
data class Notification(
    val id: Long,
    val type: String,
    @SerialName("created_at") val createdAt: String,
)
