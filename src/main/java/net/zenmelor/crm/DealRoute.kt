/*
 * Serializable navigation destination for one deal; CrmNav.deal supplies the id.
 */
package net.zenmelor.crm

import kotlinx.serialization.Serializable

@Serializable
data class DealRoute(val id: Long)
