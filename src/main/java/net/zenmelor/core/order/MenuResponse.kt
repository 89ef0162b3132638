/*
 * Holds a restaurant's menu payload for kotlinx.serialization, mapping snake_case JSON keys to
 * camelCase properties through SerialName.
 */
package net.zenmelor.core.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any of these keys is missing from the input.
 */
@Serializable
data class MenuResponse(
    val restaurant: Restaurant,
    val open: Boolean,
    val ordering: Boolean,
    val hours: List<OpeningHours>,
    val currency: Currency,
    val fulfilment: Fulfilment,
    @SerialName("tax_rate") val taxRate: Int,
    val tips: List<Int>,
    @SerialName("payment_methods") val paymentMethods: List<PaymentMethod>,
    @SerialName("card_on_website") val cardOnWebsite: Boolean,
    val categories: List<MenuCategory>,
)
