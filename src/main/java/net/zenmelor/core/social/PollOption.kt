/*
 * Holds one poll choice's id, label and vote count, serializable with kotlinx.serialization.
 */
package net.zenmelor.core.social

import kotlinx.serialization.Serializable

@Serializable
data class PollOption(
    val id: Long,
    val label: String,
    val votes: Int
)
