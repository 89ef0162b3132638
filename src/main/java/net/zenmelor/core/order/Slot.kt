/*
 * Pairs a serializable value string with its label string; both are required.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
data class Slot(
    val value: String,
    val label: String
)
