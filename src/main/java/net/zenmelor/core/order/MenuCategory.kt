/*
 * Groups a list of MenuItem entries under an id, a name and a nullable description.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
data class MenuCategory(
    val id: Long,
    val name: String,
    val description: String?,
    val items: List<MenuItem>
)
