/*
 * Serializable money total held as whole cents, with its display text and a count.
 */
package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

@Serializable
data class CountedMoney(
    val cents: Long,
    val formatted: String,
    val count: Int
)
