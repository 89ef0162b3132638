package net.zenmelor.core.order

import kotlinx.serialization.Serializable

/** The tracking-page view model of an order. */
@Serializable
data class TrackedOrder(
    val number: Long,
    val status: String,
    val label: String,
    val fulfilment: String,
    val steps: List<TrackStep>,
    val final: Boolean,

    val promised: String?,
    val eta: String?,
    val scheduled: String?,
    val cancelReason: String?,

    val courier: Courier?,
    val destination: LatLng?,
    val events: List<TrackEvent>,
)
