package net.zenmelor.crm.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

import net.zenmelor.core.common.Page
import net.zenmelor.core.crm.CrmApi
import net.zenmelor.core.crm.Task
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException
import net.zenmelor.crm.CrmApplication

abstract class CrmViewModel(val app: CrmApplication) : ViewModel() {

    /**
     * trySend never suspends; once the buffer is full, further events are dropped rather than
     * blocking the caller.
     */
    private val _events = Channel<UiEvent>(Channel.BUFFERED)
    /** One-shot UI events such as messages. */
    val events: Flow<UiEvent> = _events.receiveAsFlow()

    // Task checkbox overlay shared by every subclass, keyed by task id.
    // Ids whose toggle request is still running are kept in [inFlight].
    private val _taskDone = MutableStateFlow<Map<Long, Boolean>>(emptyMap())
    val taskDone: StateFlow<Map<Long, Boolean>> = _taskDone.asStateFlow()
    private val inFlight = mutableSetOf<Long>()

    // Every app-wide data change after the current one calls [onDataChanged];
    // subclasses override it to react.
    init {
        viewModelScope.launch {
            // Skips the value present when collection starts, so only changes made after this
            // model exists trigger a reload.
            app.changes.drop(1).collect { onDataChanged() }
        }
    }

    protected val api: CrmApi get() = app.api

    protected open fun onDataChanged() {}

    protected fun send(event: UiEvent) { _events.trySend(event) }

    protected fun showError(error: ApiError) {
        // Unauthorized errors get no message.
        if (error is ApiError.Unauthorized) return
        send(UiEvent.Message(error.userMessage))
    }

    /**
     * Fresh server data arrived: drop toggle overlays, but keep the ones
     * whose toggle request is still in flight.
     */
    protected fun settleTasks() {
        // Compare-and-set retry: if another update lands between the read and the write, recompute
        // from the newer map instead of overwriting it.
        while (true) {
            val cur = _taskDone.value
            val next = cur.filterKeys { it in inFlight }
            if (_taskDone.compareAndSet(cur, next)) break
        }
    }

    fun toggleTask(task: Task, done: Boolean) {
        while (true) {
            val cur = _taskDone.value
            if (_taskDone.compareAndSet(cur, cur + (task.id to done))) break
        }
        // Marked in flight before launching, so a reload that finishes first keeps this overlay
        // instead of clearing it.
        inFlight += task.id
        viewModelScope.launch {
            try {
                api.completeTask(task.id, !done)
                // Removed before dataChanged so the reload it triggers can drop this overlay and
                // show the server value.
                inFlight -= task.id
                if (done) send(UiEvent.TaskDone(task))
                app.dataChanged()
            } catch (e: ApiException) {
                // On failure the overlay is removed so the checkbox falls back to the last loaded
                // value.
                inFlight -= task.id
                var cur: Map<Long, Boolean>
                do {
                    cur = _taskDone.value
                } while (!_taskDone.compareAndSet(cur, cur - task.id))
                showError(e.error)
            }
        }
    }

    /** Loader that settles task overlays after each successful load. */
    protected fun <T> loader(onSuccess: (T) -> Unit = {}, fetch: suspend () -> T): Loader<T> =
        Loader(viewModelScope, ::showError, {
            // Pruned before onSuccess so consumers already see the overlay reconciled with the new
            // data.
            settleTasks()
            onSuccess(it)
        }, fetch)

    protected fun <T : Any> pager(key: (T) -> Any, fetch: suspend (cursor: Int) -> Page<T>): Pager<T> =
        Pager(viewModelScope, ::showError, key, fetch)
}
