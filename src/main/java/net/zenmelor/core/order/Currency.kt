package net.zenmelor.core.order

import kotlinx.serialization.Serializable

/** Currency symbol + code (e.g. ₹ / INR). */
@Serializable
data class Currency(
    val symbol: String,
    val code: String,
)
