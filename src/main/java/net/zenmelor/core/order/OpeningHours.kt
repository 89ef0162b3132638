/*
 * Serializable record pairing a day label and hours text with a today flag.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
data class OpeningHours(
    val day: String,
    val today: Boolean,
    val hours: String
)
