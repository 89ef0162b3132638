/*
 * Deserializes search results: users under the people key, plus lists of posts and hashtags.
 */
package net.zenmelor.core.social

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponse(
    val people: List<User>,
    val posts: List<Post>,
    val hashtags: List<Hashtag>
)
