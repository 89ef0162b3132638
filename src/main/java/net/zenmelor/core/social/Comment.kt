/*
 * Serializable comment record holding its text and its author.
 */
package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys parent_id and created_at map through SerialName; html, parentId and reactions accept null.
 */
@Serializable
data class Comment(
    val id: Long,
    val body: String,
    val html: String?,
    val author: User,
    @SerialName("parent_id") val parentId: Long?,
    val reactions: Int?,
    @SerialName("created_at") val createdAt: String,
)
