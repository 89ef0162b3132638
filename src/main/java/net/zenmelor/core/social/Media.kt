package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/** An image or video attached to a post. */
@Serializable
data class Media(val type: String, val url: String)
