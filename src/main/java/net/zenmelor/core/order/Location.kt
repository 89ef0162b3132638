/*
 * Holds a latitude and longitude with an optional name, which is null when omitted.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
data class Location(
    val lat: Double,
    val lng: Double,
    val name: String? = null
)
