/*
 * Runs a search-as-you-type contact list. The query is held in Compose state and mirrored into
 * SavedStateHandle, so it is restored on recreation. A pager keyed by contact id fetches pages for
 * the trimmed query. Each edit cancels any pending search and reloads after a delay.
 */
package net.zenmelor.crm.contacts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.zenmelor.core.crm.Contact
import net.zenmelor.crm.CrmApplication
import net.zenmelor.crm.ui.CrmViewModel
import net.zenmelor.crm.ui.LoadMode
import net.zenmelor.crm.ui.Paged
import net.zenmelor.crm.ui.Pager
import kotlinx.coroutines.Job

/** Contacts search-as-you-type. */
class ContactsViewModel(
    app: CrmApplication,
    private val handle: SavedStateHandle,
) : CrmViewModel(app) {

    var query by mutableStateOf(handle.get<String>(KEY_Q) ?: "")
        private set

    /**
     * The page lambda reads query at fetch time, so every reload uses the latest text; "  ann " is
     * sent as "ann".
     */
    private val pager: Pager<Contact> = pager({ it.id }) { page ->
        api.contacts(q = query.trim(), page = page)
    }
    val state: StateFlow<Paged<Contact>> = pager.state

    private var searchJob: Job? = null

    init {
        pager.reload()
    }

    /** Debounced so each keystroke doesn't fire a request. */
    fun onQuery(text: String) {
        query = text
        handle[KEY_Q] = text
        // Typing "a" then "an" within 350 ms cancels the first job during its delay, so only one
        // reload runs.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(350)
            pager.reload(LoadMode.Initial)
        }
    }

    fun reload(mode: LoadMode) = pager.reload(mode)
    fun loadMore() = pager.loadMore()

    /**
     * Reloads quietly from page one when data changes elsewhere.
     */
    override fun onDataChanged() = pager.reload(LoadMode.Quiet)

    private companion object {
        const val KEY_Q = "q"
    }
}
