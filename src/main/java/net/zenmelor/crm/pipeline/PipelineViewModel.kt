/*
 * Backs a deal pipeline screen by loading the stage list, choosing a stage, and paging deals
 * filtered by that stage and a search query. The stage id and query are kept in the
 * SavedStateHandle, and the pager's fetch lambda reads both afresh on every reload. The first deal
 * load starts from onStages once stages arrive. After that, stage picks, debounced searches,
 * refreshes and data-change notifications each reload deals.
 */
package net.zenmelor.crm.pipeline

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.zenmelor.core.crm.Deal
import net.zenmelor.core.crm.Stage
import net.zenmelor.crm.CrmApplication
import net.zenmelor.crm.ui.CrmViewModel
import net.zenmelor.crm.ui.LoadMode
import net.zenmelor.crm.ui.Loadable
import net.zenmelor.crm.ui.Loader
import net.zenmelor.crm.ui.Paged
import net.zenmelor.crm.ui.Pager

class PipelineViewModel(app: CrmApplication, private val handle: SavedStateHandle) : CrmViewModel(app) {

    val selectedStage: StateFlow<Long?> = handle.getStateFlow(KEY_STAGE, null)

    var query by mutableStateOf(handle.get<String>(KEY_Q) ?: "")
        private set

    private val stagesLoader: Loader<List<Stage>> = loader(::onStages) { api.stages() }
    val stages: StateFlow<Loadable<List<Stage>>> = stagesLoader.state

    // ─── Paged pipeline ───────────────────────────────────────────────────
    private val pager: Pager<Deal> = pager({ it.id }) { page ->
        api.deals(
            stageId = selectedStage.value,
            q = query.trim(),
            page = page,
        )
    }
    val deals: StateFlow<Paged<Deal>> = pager.state

    private var searchJob: Job? = null

    init { stagesLoader.load() }

    private fun onStages(list: List<Stage>) {
        val cur = selectedStage.value
        // With no selection, or one missing from the new list (stage 7 selected, stages [3, 5]
        // returned), it falls back to the first stage, or null when the list is empty.
        if (cur == null || list.none { it.id == cur }) {
            handle[KEY_STAGE] = list.firstOrNull()?.id
            if (list.isNotEmpty()) pager.reload(LoadMode.Initial)
        } else if (!deals.value.loaded) {
            pager.reload(LoadMode.Initial)
        }
    }

    fun selectStage(id: Long) {
        if (id == selectedStage.value) return
        handle[KEY_STAGE] = id
        // A pending search would otherwise trigger a second reload.
        searchJob?.cancel()
        pager.reload(LoadMode.Initial)
    }

    /** Debounces search: the first page is reloaded 350 ms after the last change. */
    fun onQuery(text: String) {
        query = text
        handle[KEY_Q] = text
        searchJob?.cancel()
        // Each keystroke cancels the previous job, so typing "ab" quickly gives one reload, 350 ms
        // after "b".
        searchJob = viewModelScope.launch {
            delay(350)
            pager.reload(LoadMode.Initial)
        }
    }

    fun loadMore() { pager.loadMore() }

    fun refresh() {
        stagesLoader.load(LoadMode.Quiet)
        pager.reload(LoadMode.Refresh)
    }

    fun retry() {
        // Without stages nothing has selected a stage yet, so stages are retried first and
        // onStages then loads deals.
        if (stages.value.value == null) stagesLoader.load(LoadMode.Initial) else pager.reload(LoadMode.Initial)
    }

    override fun onDataChanged() {
        stagesLoader.load(LoadMode.Quiet)
        pager.reload(LoadMode.Quiet)
    }

    private companion object {
        const val KEY_STAGE = "stage_id"
        const val KEY_Q = "q"
    }
}
