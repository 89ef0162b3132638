/*
 * Holds the reply to placing an order, which OrderApi.placeOrder unwraps from a DataEnvelope's
 * data field.
 */
package net.zenmelor.core.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case JSON keys to trackUrl and totalCents; other properties use their
 * own names as keys.
 */
@Serializable
data class OrderPlaced(
    val number: Long,
    val token: String,
    @SerialName("track_url") val trackUrl: String,
    @SerialName("total_cents") val totalCents: Long,
    val total: String,
    val order: TrackedOrder
)
