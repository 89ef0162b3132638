/*
 * Immutable serializable menu entry with price, sold-out flag, nullable description and photo,
 * tags and option groups.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
public data class MenuItem(
    val id: Long,
    val name: String,
    val description: String?,
    val price: Long,
    val soldOut: Boolean,
    val photo: String?,
    val tags: List<String>,
    val groups: List<OptionGroup>,
)
