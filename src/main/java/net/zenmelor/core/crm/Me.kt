package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

/**
 * The signed-in staff member, their company, and whether demo mode is on.
 */
@Serializable
data class Me(
    val staff: Staff,
    val company: Company,
    val demo: Boolean,
)
