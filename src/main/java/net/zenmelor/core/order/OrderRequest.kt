package net.zenmelor.core.order

import kotlinx.serialization.Serializable

/** An order to place: the fulfilment type, the lines, and who it is for. */
@Serializable
data class OrderRequest(
    val fulfilment: String,
    val lines: List<QuoteLine>,
    val name: String,
    val phone: String,
)
