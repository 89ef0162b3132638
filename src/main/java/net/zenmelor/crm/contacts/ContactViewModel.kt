/*
 * Backs a contact detail screen. The contact id comes from the navigation route in the saved
 * state, and a loader built on the shared view model fetches that contact and exposes its state as
 * a flow. The first fetch starts on construction. Both write paths call the API with this id and
 * then signal app.dataChanged().
 */
package net.zenmelor.crm.contacts

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import kotlinx.coroutines.launch
import net.zenmelor.core.crm.ContactDetail
import net.zenmelor.core.net.ApiException
import net.zenmelor.crm.ContactRoute
import net.zenmelor.crm.CrmApplication
import net.zenmelor.crm.ui.ActivityForm
import net.zenmelor.crm.ui.CrmViewModel
import net.zenmelor.crm.ui.LoadMode
import net.zenmelor.crm.ui.Loadable
import net.zenmelor.crm.ui.Loader
import net.zenmelor.crm.ui.UiEvent
import kotlinx.coroutines.flow.StateFlow

/** Contact detail; re-fetched whenever data changes. */
class ContactViewModel(
    app: CrmApplication,
    handle: SavedStateHandle,
) : CrmViewModel(app) {

    /**
     * Read once and fixed for the view model's life; every fetch and write below uses it.
     */
    val id: Long = handle.toRoute<ContactRoute>().id

    private val loader: Loader<ContactDetail> = loader { api.contact(id) }
    val state: StateFlow<Loadable<ContactDetail>> = loader.state
    val activity = ActivityForm()

    init {
        loader.load()
    }

    fun load(mode: LoadMode) = loader.load(mode)

    /**
     * Refreshes with LoadMode.Quiet whenever data changes, separate from explicit load calls.
     */
    override fun onDataChanged() = loader.load(LoadMode.Quiet)

    /** Logs a quick contact activity against this contact. */
    fun logContact(type: String, body: String) {
        viewModelScope.launch {
            try {
                api.logActivity(type = type, body = body, contactId = id)
                // Only reached if logActivity didn't throw; on ApiException the error is shown and
                // no change is signalled.
                app.dataChanged()
            } catch (e: ApiException) {
                showError(e.error)
            }
        }
    }

    /** Saves the activity sheet's draft against this contact. */
    fun saveActivity() {
        viewModelScope.launch {
            // The message and change signal follow only when submit returns true; a false result
            // leaves everything as is.
            if (activity.submit(api, dealId = null, contactId = id)) {
                send(UiEvent.Message("Activity logged."))
                app.dataChanged()
            }
        }
    }
}
