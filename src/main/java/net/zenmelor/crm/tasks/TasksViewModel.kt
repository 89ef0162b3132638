package net.zenmelor.crm.tasks

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.StateFlow
import net.zenmelor.core.crm.TaskGroups
import net.zenmelor.crm.CrmApplication
import net.zenmelor.crm.ui.CrmViewModel
import net.zenmelor.crm.ui.LoadMode
import net.zenmelor.crm.ui.Loadable
import net.zenmelor.crm.ui.Loader

/** Tasks screen: the grouped task list for the chosen scope. Switching "mine"/"all" refreshes. */
internal class TasksViewModel(app: CrmApplication, private val handle: SavedStateHandle) : CrmViewModel(app) {

    /** "mine" (default) or "all" — kept in the saved state handle. */
    val scope: StateFlow<String> = handle.getStateFlow(KEY_SCOPE, "mine")

    /** Switch mine/all: save the choice and refresh the list. */
    fun setScope(value: String) {
        // Picking the scope already shown returns early, so a repeated tap never triggers a
        // refresh.
        if (value == scope.value) return
        handle[KEY_SCOPE] = value
        // The request block reads scope.value, so the handle must be written before this load or
        // the old scope would be fetched.
        loader.load(LoadMode.Refresh)
    }

    /**
     * The scope is read at call time, not captured, so every load uses the current choice.
     */
    private val loader: Loader<TaskGroups> = loader { api.tasks(scope.value) }

    val state: StateFlow<Loadable<TaskGroups>> = loader.state

    init { loader.load() }

    fun load(mode: LoadMode) = loader.load(mode)

    override fun onDataChanged() = loader.load(LoadMode.Quiet)

    private companion object {
        const val KEY_SCOPE = "scope"
    }
}
