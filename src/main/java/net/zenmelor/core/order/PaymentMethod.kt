/*
 * Serializable payment method with an id and separate pickup and delivery labels read from
 * snake_case keys.
 */
package net.zenmelor.core.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethod(
    val id: String,
    @SerialName("pickup_label") val pickupLabel: String,
    @SerialName("delivery_label") val deliveryLabel: String,
)
