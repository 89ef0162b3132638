package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

/** Deal win rate: deals won out of deals closed. */
@Serializable
data class WinRate(
    val percent: Int?,
    val won: Int,
    val closed: Int,
)
