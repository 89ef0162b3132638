package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

/** Reference to an owner: id, display name and initials. */
@Serializable
data class OwnerRef(
    val id: Long,
    val name: String,
    val initials: String,
)
