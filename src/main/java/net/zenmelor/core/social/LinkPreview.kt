package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/** The preview of a link in a post. */
@Serializable
data class LinkPreview(val url: String, val title: String?)
