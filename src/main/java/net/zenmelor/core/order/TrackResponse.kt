/*
 * Serializable wrapper that nests exactly one TrackedOrder under the field "order".
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
data class TrackResponse(
    val order: TrackedOrder,
)
