package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

/** { "token": "...", "staff": {...} }. */
@Serializable
data class AuthResponse(
    val token: String,
    val staff: Staff,
)
