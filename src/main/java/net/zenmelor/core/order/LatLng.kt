/*
 * Holds a latitude and longitude pair that kotlinx.serialization can encode and decode.
 */
package net.zenmelor.core.order

import kotlinx.serialization.Serializable

@Serializable
data class LatLng(
    val lat: Double,
    val lng: Double
)
