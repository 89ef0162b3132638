package net.zenmelor.core.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Forecast amount in cents with its formatted form, plus the count and value of closing deals.
 */
@Serializable
public data class Forecast(
    val cents: Long,
    val formatted: String,
    @SerialName("closing_count") val closingCount: Int,
    @SerialName("closing_value_cents") val closingValueCents: Long,
)
