package net.zenmelor.core.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A CRM user. `seesAll` tells whether this user can see every deal
 * rather than only their own.
 */
@Serializable
data class Staff(
    val id: Long,
    val name: String,
    val email: String,
    val role: String,
    @SerialName("role_label") val roleLabel: String,
    val initials: String,
    @SerialName("sees_all") val seesAll: Boolean,
)
