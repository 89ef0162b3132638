package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

/** A money amount in [cents], with a preformatted display string ([formatted]). */
@Serializable
data class Money(
    val cents: Long,
    val formatted: String,
)
