/*
 * Serializable tag with a numeric id and a name; its color may be null.
 */
package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

@Serializable
data class Tag(val id: Long, val name: String, val color: String?)
