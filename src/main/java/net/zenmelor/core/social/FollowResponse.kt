package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/** Whether the user is now followed. */
@Serializable
data class FollowResponse(val following: Boolean)
