/*
 * Serializable result with one flag telling whether a deletion took place.
 */
package net.zenmelor.core.social

import kotlinx.serialization.Serializable

@Serializable
data class DeletedResponse(
    val deleted: Boolean
)
