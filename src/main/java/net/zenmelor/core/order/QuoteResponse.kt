package net.zenmelor.core.order

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The priced quote. */
@Serializable
data class QuoteResponse(
    @SerialName("total_cents") val totalCents: Long,
    val total: String,
)
