/*
 * Serializable event record whose type, message and time stay unparsed plain strings.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
data class TrackEvent(
    val type: String,
    val message: String,
    val at: String,
)
