package net.zenmelor.core.social

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.zenmelor.core.common.DataEnvelope
import net.zenmelor.core.common.Page
import net.zenmelor.core.net.ApiClient
import net.zenmelor.core.net.pathSegment

/**
 * Typed wrappers for the social API routes.
 *
 * Every path is relative to [BASE_URL]. Two response shapes are handled:
 *
 *  - wrapped `{data: …}` (Post, PostDetail, Comment, MessageSent, User)
 *    fetch via `client.request<DataEnvelope<T>>(…).data`.
 *  - flat objects (DemoTokenResponse, ReactResponse, FollowResponse, SearchResponse,
 *    DeletedResponse) and pages (Page<Post>, Page<Comment>, Page<Conversation>,
 *    Page<Message>, Page<Notification>) fetch directly.
 *
 * All marked `suspend`.
 */
class SocialApi(
    private val client: ApiClient,
) {
    /** `POST demo-token` — body `{device_name}`. */
    suspend fun demoToken(deviceName: String): DemoTokenResponse {
        // The response is flat, so it is decoded straight into DemoTokenResponse with no
        // DataEnvelope unwrapping.
        val body = buildJsonObject { put("device_name", deviceName) }
        return client.request("POST", "demo-token", body = body)
    }

    /** `GET me` → `{data: User}`. The signed-in user. */
    suspend fun me(): User = client.request<DataEnvelope<User>>("GET", "me").data

    /** `GET feed` → a page of [Post]s for the given `tab`. */
    suspend fun feed(tab: String = "following", page: Int = 1, perPage: Int = 20): Page<Post> =
        client.request(
            "GET",
            "feed",
            query = mapOf("tab" to tab, "page" to page, "per_page" to perPage),
        )

    /** `GET posts/{id}` → `{data: PostDetail}`. */
    suspend fun post(id: Long): PostDetail =
        client.request<DataEnvelope<PostDetail>>("GET", "posts/$id").data

    /** `POST posts` body `{body, visibility?}` → `{data: Post}`. `visibility` is sent only when given. */
    suspend fun createPost(body: String, visibility: String? = null): Post {
        // Only body is required; it is sent as given, including when empty.
        val json = buildJsonObject {
            put("body", body)
            // A null visibility adds no key at all rather than a JSON null, so the server applies
            // its own default.
            visibility?.let { put("visibility", it) }
        }
        // Post comes back wrapped in {data: …}; asking for the bare type would fail to decode.
        return client.request<DataEnvelope<Post>>("POST", "posts", body = json).data
    }

    /** `DELETE posts/{id}` → [DeletedResponse]. */
    suspend fun deletePost(id: Long): DeletedResponse =
        client.request("DELETE", "posts/$id")

    /** `GET posts/{id}/comments` → a page of [Comment]s. */
    suspend fun comments(id: Long, page: Int = 1, perPage: Int = 20): Page<Comment> =
        client.request("GET", "posts/$id/comments", query = mapOf("page" to page, "per_page" to perPage))

    /** `POST posts/{id}/comments` body `{body, parent_id?}` → `{data: Comment}`. `parent_id` is sent only when given. */
    suspend fun addComment(id: Long, body: String, parentId: Long? = null): Comment {
        // The post id goes into the path as a Long, so it needs no escaping, unlike handles, which
        // go through pathSegment.
        val json = buildJsonObject {
            put("body", body)
            // A null parentId omits the key, making this a top-level comment; a given id makes it
            // a reply to that comment.
            parentId?.let { put("parent_id", it) }
        }
        return client.request<DataEnvelope<Comment>>("POST", "posts/$id/comments", body = json).data
    }

    /** `POST posts/{id}/react` body `{type}` → [ReactResponse]. */
    suspend fun react(id: Long, type: String): ReactResponse =
        client.request("POST", "posts/$id/react", body = buildJsonObject { put("type", type) })

    /** `GET notifications` → a page of [Notification]s. */
    suspend fun notifications(page: Int = 1, perPage: Int = 20): Page<Notification> =
        client.request("GET", "notifications", query = mapOf("page" to page, "per_page" to perPage))

    /** `GET conversations` → a page of [Conversation]s. */
    suspend fun conversations(page: Int = 1, perPage: Int = 20): Page<Conversation> =
        client.request("GET", "conversations", query = mapOf("page" to page, "per_page" to perPage))

    /** `GET conversations/{id}/messages` → a page of [Message]s. */
    suspend fun messages(id: Long, page: Int = 1, perPage: Int = 20): Page<Message> =
        client.request("GET", "conversations/$id/messages", query = mapOf("page" to page, "per_page" to perPage))

    /** `POST conversations/{id}/messages` body `{body}` → `{data: MessageSent}`. */
    suspend fun sendMessage(id: Long, body: String): MessageSent =
        client.request<DataEnvelope<MessageSent>>(
            "POST", "conversations/$id/messages", body = buildJsonObject { put("body", body) },
        ).data

    /** `GET users/{handle}` → `{data: User}`. */
    suspend fun user(handle: String): User =
        client.request<DataEnvelope<User>>("GET", "users/${handle.pathSegment()}").data

    /** `GET users/{handle}/posts` → a page of that user's [Post]s. */
    suspend fun userPosts(handle: String, page: Int = 1, perPage: Int = 20): Page<Post> =
        client.request("GET", "users/${handle.pathSegment()}/posts", query = mapOf("page" to page, "per_page" to perPage))

    /** `POST users/{handle}/follow` → [FollowResponse]. The body is empty. */
    suspend fun follow(handle: String): FollowResponse =
        client.request("POST", "users/${handle.pathSegment()}/follow")

    /** `GET search` → [SearchResponse]. `q` is the search string. */
    suspend fun search(q: String): SearchResponse =
        client.request("GET", "search", query = mapOf("q" to q))

    /**
     * BASE_URL is never read inside this class; the ApiClient resolves each relative path against
     * its own root.
     */
    companion object {
        /** The social API root; every [SocialApi] path is relative to this. */
        const val BASE_URL: String = "https://social.example/social/api/v1"
    }
}
