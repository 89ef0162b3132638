package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A post as listed in a feed; [PostDetail] adds its comments. */
@Serializable
data class Post(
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
)
