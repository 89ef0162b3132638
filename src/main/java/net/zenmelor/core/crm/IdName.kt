/*
 * Serializable data class that pairs a Long id with a name.
 */
package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

@Serializable
public data class IdName(val id: Long, val name: String)
