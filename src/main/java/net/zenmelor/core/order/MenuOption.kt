/*
 * Immutable serializable option holding an id, a name and a price.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
public data class MenuOption(
    val id: Long,
    val name: String,
    val price: Long,
)
