package net.zenmelor.crm.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import net.zenmelor.core.crm.CrmApi
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException

/**
 * The add-an-activity form state — open/closed, type, body, and inline validation. [submit]
 * performs the log, shows a validation error on the body or a general error, and reports success.
 */
class ActivityForm {
    var open: Boolean by mutableStateOf(false)
    var type: String by mutableStateOf("call")
    var body: String by mutableStateOf("")
    var saving: Boolean by mutableStateOf(false); private set
    var bodyError: String? by mutableStateOf(null); private set
    var error: String? by mutableStateOf(null); private set

    fun show() { open = true; bodyError = null; error = null }

    fun onBody(text: String) { body = text.take(MAX_BODY); bodyError = null }

    /** Log the activity against this deal or contact; on success close the form and return true. */
    suspend fun submit(api: CrmApi, dealId: Long?, contactId: Long?): Boolean {
        // Guards against a double tap sending the same activity twice while a request is in
        // flight.
        if (saving) return false
        if (body.isBlank()) { bodyError = "Write a line about what happened."; return false }
        saving = true; error = null
        return try {
            api.logActivity(type, body.trim(), dealId, contactId)
            // The form is reset to its defaults only after the server accepts the entry; on
            // failure the typed text stays.
            open = false; body = ""; type = "call"
            true
        } catch (e: ApiException) {
            (e.error as? ApiError.Validation)?.fieldError("body")?.let { bodyError = it } ?: run { error = e.error.userMessage }
            false
        } finally {
            // Cleared on every outcome, including a thrown exception, so the form never stays
            // locked.
            saving = false
        }
    }

    companion object {
        const val MAX_BODY = 4000
        val TYPES = listOf("call" to "Call", "note" to "Note", "email" to "Email", "meeting" to "Meeting")
    }
}
