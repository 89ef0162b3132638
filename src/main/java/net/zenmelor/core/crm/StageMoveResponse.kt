/*
 * Serializable result of a stage move: a flag saying whether the deal moved, plus the deal.
 */
package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

@Serializable
data class StageMoveResponse(val moved: Boolean, val data: Deal)
