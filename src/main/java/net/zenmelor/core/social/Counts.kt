/*
 * Serializable holder of reaction, comment and share totals; each may be null.
 */
package net.zenmelor.core.social

import kotlinx.serialization.Serializable

@Serializable
data class Counts(
    val reactions: Int?,
    val comments: Int?,
    val shares: Int?
)
