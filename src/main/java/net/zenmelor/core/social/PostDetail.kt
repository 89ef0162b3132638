/*
 * Holds one post decoded with kotlinx.serialization, mapping the keys my_reaction and created_at
 * to camelCase properties, and converts it to the plain Post type.
 */
package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Single-post detail with comments inline.
 * toPost() drops the comments list.
 */
@Serializable
data class PostDetail(
    val id: Long,
    val type: String,
    val body: String?,
    val html: String?,
    val visibility: String,
    val author: User,
    val media: List<Media>,
    val link: LinkPreview?,
    val poll: List<PollOption>?,
    val counts: Counts,
    @SerialName("my_reaction") val myReaction: String?,
    val url: String,
    @SerialName("created_at") val createdAt: String,
    val comments: List<Comment>
) {
    /**
     * Each remaining property is passed by name, so a property added to both types must also be
     * added here or its value will not carry over.
     */
    fun toPost(): Post = Post(
        id = id,
        type = type,
        body = body,
        html = html,
        visibility = visibility,
        author = author,
        media = media,
        link = link,
        poll = poll,
        counts = counts,
        myReaction = myReaction,
        url = url,
        createdAt = createdAt
    )
}
