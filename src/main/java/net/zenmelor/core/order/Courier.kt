package net.zenmelor.core.order

import kotlinx.serialization.Serializable

/**
 * Delivery courier details and last known position; every field is optional.
 */
@Serializable
data class Courier(
    val provider: String? = null,
    val providerName: String? = null,
    val name: String? = null,
    val vehicle: String? = null,
    val status: String? = null,
    val trackingUrl: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val updated: String? = null,
)
