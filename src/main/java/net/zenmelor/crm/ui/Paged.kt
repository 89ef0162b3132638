package net.zenmelor.crm.ui

import net.zenmelor.core.net.ApiError

/**
 * The paging state a list view renders: the [items] loaded so far, the current [page], whether
 * there [hasMore] pages, and flags for a first load, a pull-to-refresh, loading a further page,
 * a screen-level [error] and a further page that failed ([moreFailed]).
 */
data class Paged<T>(
    val items: List<T> = emptyList(),
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val loadingMore: Boolean = false,
    val error: ApiError? = null,
    val moreFailed: Boolean = false,
    val page: Int = 0,
    val hasMore: Boolean = false,
    val loaded: Boolean = false,
)
