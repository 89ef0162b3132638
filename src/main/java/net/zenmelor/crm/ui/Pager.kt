package net.zenmelor.crm.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import net.zenmelor.core.common.Page
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException

/**
 * Drives a paged list, fetching pages by number and using `meta.hasMore` to
 * decide whether another page exists.
 *
 * Load modes:
 *
 * - [LoadMode.Initial] resets to a spinner.
 * - [LoadMode.Refresh] keeps items and shows a [Paged.refreshing] indicator
 *   once something is loaded.
 * - [LoadMode.Quiet] keeps items and shows no indicator.
 *
 * A failed [loadMore] keeps the items already loaded and sets [Paged.moreFailed].
 */
class Pager<T>(
    private val scope: CoroutineScope,
    private val onError: (ApiError) -> Unit,
    /** Stable identity, so a page boundary can never duplicate a row. */
    private val key: (T) -> Any,
    private val fetch: suspend (page: Int) -> Page<T>,
) {
    private val _state = MutableStateFlow(Paged<T>())
    val state: StateFlow<Paged<T>> = _state.asStateFlow()

    private var job: Job? = null

    fun reload(mode: LoadMode = LoadMode.Initial) {
        // Cancelling first means a slower, older fetch can never overwrite the newer result, and
        // it also stops any loadMore in flight.
        job?.cancel()
        _state.update {
            when (mode) {
                LoadMode.Initial -> Paged(loading = true)
                LoadMode.Refresh -> it.copy(
                    // A first load that is already in flight keeps its spinner.
                    loading = !it.loaded,
                    refreshing = it.loaded,
                    loadingMore = false,
                    error = null,
                )
                LoadMode.Quiet -> it.copy(loadingMore = false)
            }
        }
        job = scope.launch {
            try {
                val page = fetch(1)
                // A successful first page replaces the whole state, which clears refreshing,
                // loadingMore, moreFailed and error in one step.
                _state.value = Paged(
                    items = page.data.distinctBy(key),
                    loading = false,
                    page = page.meta.page,
                    hasMore = page.meta.hasMore,
                    loaded = true,
                )
            } catch (e: ApiException) {
                // Read after the failure rather than from mode, so a Refresh or Quiet issued
                // before anything loaded still shows the full-screen error.
                if (!_state.value.loaded) {
                    // Nothing loaded yet: the error replaces the list.
                    _state.value = Paged(loading = false, error = e.error)
                } else {
                    _state.update { it.copy(loading = false, refreshing = false) }
                    // A quiet reload reports no error.
                    if (mode != LoadMode.Quiet) onError(e.error)
                }
            }
        }
    }

    fun loadMore() {
        // The page number is captured before launching, so the request is always for the page
        // after the last one applied.
        val current = _state.value
        if (!current.loaded || !current.hasMore || current.loadingMore) return
        // A reload in flight owns the page count, so a next-page fetch is refused until it
        // settles; otherwise page 2 could be appended to a list page 1 is about to replace.
        if (job?.isActive == true) return
        _state.update { it.copy(loadingMore = true, moreFailed = false) }
        job = scope.launch {
            try {
                // The next page number comes from the server's meta.page, not a local counter; if
                // page 3 returns meta.page 3, the next request is 4.
                val page = fetch(current.page + 1)
                _state.update {
                    it.copy(
                        items = (it.items + page.data).distinctBy(key),
                        page = page.meta.page,
                        hasMore = page.meta.hasMore,
                        loadingMore = false,
                    )
                }
            } catch (e: ApiException) {
                // Keep the pages already on screen.
                _state.update { it.copy(loadingMore = false, moreFailed = true) }
                // Only an expired session is reported.
                if (e.error is ApiError.Unauthorized) onError(e.error)
            }
        }
    }
}
