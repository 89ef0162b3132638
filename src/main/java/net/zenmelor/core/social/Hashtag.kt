package net.zenmelor.core.social

import kotlinx.serialization.Serializable

/** A hashtag found by search. */
@Serializable
data class Hashtag(val name: String)
