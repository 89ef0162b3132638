package net.zenmelor.core.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field lacks a default, so each key must be present when decoding.
 */
@Serializable
data class Company(
    val name: String,
    @SerialName("currency_symbol") val currencySymbol: String,
    val timezone: String,
    /** Required in the payload but may be null. */
    val accent: String?,
)
