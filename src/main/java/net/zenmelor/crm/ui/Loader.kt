package net.zenmelor.crm.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException

/**
 * Drives cancellable loads. Each call to [load] cancels the previous one, so an older response
 * never races a newer one. State is observed by the view.
 */
class Loader<T>(
    private val scope: CoroutineScope,
    private val onError: (ApiError) -> Unit,
    private val onSuccess: (T) -> Unit,
    private val fetch: suspend () -> T,
) {
    private var job: Job? = null

    /**
     * Starts in the spinner state so the first frame before any load shows loading, not empty.
     */
    private val _state = MutableStateFlow(Loadable<T>(loading = true))
    val state: StateFlow<Loadable<T>> = _state.asStateFlow()

    fun load(mode: LoadMode = LoadMode.Initial) {
        // Cancelling first means the old job's exception handling never runs against the new
        // state.
        job?.cancel()
        _state.update {
            when (mode) {
                // New content: a full spinner only while nothing is loaded; existing data
                // stays on screen rather than collapsing to the spinner.
                LoadMode.Initial -> it.copy(loading = it.value == null, error = null)
                // Pull-to-refresh: the indicator carries it while data is held, and last-good
                // data is never replaced by a spinner.
                LoadMode.Refresh -> it.copy(refreshing = it.value != null, loading = it.value == null, error = null)
                // Silent reload: state stays as it is and failures over held data are not reported.
                LoadMode.Quiet -> it
            }
        }
        job = scope.launch {
            try {
                val result = fetch()
                onSuccess(result)
                // The state is replaced rather than copied, so any refreshing flag or earlier
                // error is cleared.
                _state.value = Loadable(value = result)
            } catch (e: ApiException) {
                // Read after the failure, so this is whatever the latest successful load left.
                val previous = _state.value.value
                if (previous != null && e.error !is ApiError.NotFound) {
                    // A failed refresh keeps what is on screen. A 404 invalidates what is
                    // shown, and an initial load has nothing to keep.
                    _state.update { it.copy(loading = false, refreshing = false) }
                    if (mode != LoadMode.Quiet) onError(e.error)
                } else {
                    // A 404 or a failure with nothing held drops the value and shows the error
                    // screen.
                    _state.value = Loadable(error = e.error)
                }
            }
            // Any other exception (incl. CancellationException) propagates: a cancelled load
            // must not clobber the state of the load that replaced it.
        }
    }

    /** Replace the held value without a reload; does nothing while no value is held. */
    fun update(transform: (T) -> T) {
        // The transform runs inside update, which may retry it if the state changes concurrently.
        _state.update { state -> state.value?.let { state.copy(value = transform(it)) } ?: state }
    }
}
