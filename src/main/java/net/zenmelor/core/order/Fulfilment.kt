package net.zenmelor.core.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Pickup/delivery availability and the delivery terms. */
@Serializable
data class Fulfilment(
    val pickup: Boolean,
    val delivery: Boolean,
    @SerialName("prep_minutes") val prepMinutes: Int,
    @SerialName("delivery_minutes") val deliveryMinutes: Int,
    @SerialName("delivery_fee_cents") val deliveryFeeCents: Long,
    @SerialName("delivery_free_over_cents") val deliveryFreeOverCents: Long?,
    @SerialName("delivery_min_cents") val deliveryMinCents: Long?,
    @SerialName("delivery_radius_km") val deliveryRadiusKm: Double,
)
