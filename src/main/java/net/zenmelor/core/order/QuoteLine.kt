/*
 * One serializable quote line; absent options decode as an empty list and an absent note as null.
 */
package net.zenmelor.core.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QuoteLine(
    @SerialName("item_id") val itemId: Long,
    val qty: Int,
    val options: List<Long> = emptyList(),
    val note: String? = null,
)
