/*
 * Serializable response pairing an open flag with Slot lists grouped under string keys.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
data class SlotsResponse(
    val open: Boolean,
    val slots: Map<String, List<Slot>>,
)
