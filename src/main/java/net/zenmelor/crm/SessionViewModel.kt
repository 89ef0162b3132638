package net.zenmelor.crm

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import net.zenmelor.core.auth.SessionEvents
import net.zenmelor.core.net.ApiException

/**
 * Root-level session state: the signed-in company/staff names, the demo flag,
 * and sign-out / forced-expiry handling.
 */
class SessionViewModel(private val app: CrmApplication) : ViewModel() {

    /**
     * Start from cached values, null when nothing was cached, until refreshMe replaces them.
     */
    var companyName by mutableStateOf(app.tokens.getExtra(KEY_COMPANY))
        private set
    var staffName by mutableStateOf(app.tokens.getExtra(KEY_STAFF))
        private set
    var demo by mutableStateOf(app.tokens.getExtra(KEY_DEMO) == "1")
        private set

    /** True while a sign-out is in flight, so a forced sign-out doesn't race it. */
    var signingOut by mutableStateOf(false)
        private set

    /** One-shot navigation events for the root graph to collect. */
    enum class Exit {
        /** The tech asked to sign out. */
        SignedOut,

        /** Auth died mid-session. */
        Expired,
    }

    private val _exits = Channel<Exit>(Channel.BUFFERED)
    val exits: Flow<Exit> = _exits.receiveAsFlow()

    init {
        // Existing session: fetch the names and re-learn the demo flag.
        if (app.token() != null) refreshMe()

        // A session event becomes a forced sign-out, but not while a sign-out
        // is in flight.
        viewModelScope.launch {
            SessionEvents.events.collect {
                // Checking the token drops events that arrive after the session is already
                // cleared, so Expired fires once per session.
                if (!signingOut && app.token() != null) {
                    forget()
                    // The buffered channel keeps the event if no collector is active yet; trySend
                    // never suspends the collector.
                    _exits.trySend(Exit.Expired)
                }
            }
        }
    }

    fun refreshMe() {
        viewModelScope.launch {
            try {
                val me = app.api.me()
                companyName = me.company.name
                staffName = me.staff.name
                demo = me.demo
                // Names are cached in the token store so the next cold start shows them before the
                // fetch returns.
                app.tokens.setExtra(KEY_COMPANY, me.company.name)
                app.tokens.setExtra(KEY_STAFF, me.staff.name)
                // Stored as "1" or "0"; any other or missing value reads back as not demo.
                app.tokens.setExtra(KEY_DEMO, if (me.demo) "1" else "0")
            } catch (_: ApiException) {
                // The cached names stand.
            }
        }
    }

    fun signOut() {
        // A second tap while logout is pending is ignored, so only one SignedOut goes out.
        if (signingOut) return
        signingOut = true
        viewModelScope.launch {
            // Local state clears no matter how the logout call goes.
            try {
                app.api.logout()
            } catch (_: ApiException) {
            }
            // Runs after logout even on ApiException, so local state always clears; signingOut
            // stays true until then to mute forced expiry.
            forget()
            signingOut = false
            _exits.trySend(Exit.SignedOut)
        }
    }

    private fun forget() {
        app.clearSession()
        companyName = null
        staffName = null
        demo = false
    }

    private companion object {
        const val KEY_COMPANY = "company"
        const val KEY_STAFF = "staff"
        const val KEY_DEMO = "demo"
    }
}
