/*
 * Serializable named group of MenuOption entries, with min and max integers and a rule string.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
data class OptionGroup(
    val id: Long,
    val name: String,
    val min: Int,
    val max: Int,
    val rule: String,
    val options: List<MenuOption>
)
