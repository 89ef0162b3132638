/*
 * Deserializes a nullable reaction and a count read from the reactions_count key.
 */
package net.zenmelor.core.social

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReactResponse(
    val reaction: String?,
    @SerialName("reactions_count") val reactionsCount: Int
)
