/*
 * Serializable navigation destination for one contact, identified by its id.
 */
package net.zenmelor.crm

import kotlinx.serialization.Serializable

@Serializable
data class ContactRoute(val id: Long)
