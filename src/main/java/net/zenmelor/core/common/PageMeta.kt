package net.zenmelor.core.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Pagination descriptor:
 * { "page": ..., "per_page": ..., "total": ..., "last_page": ... }
 */
@Serializable
data class PageMeta(
    val page: Int,
    @SerialName("per_page") val perPage: Int,
    val total: Int,
    @SerialName("last_page") val lastPage: Int,
) {
    /** True when there is at least one more page after this one. */
    val hasMore: Boolean get() = page < lastPage
}
