package net.zenmelor.core.order

import kotlinx.serialization.Serializable

/** What to price: the fulfilment type and the lines. */
@Serializable
data class QuoteRequest(
    val fulfilment: String,
    val lines: List<QuoteLine>,
)
