package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

/**
 * Generic reference to a deal.
 */
@Serializable
public data class DealRef(val id: Long, val title: String)
