package net.zenmelor.crm.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Transient acknowledgements with an optional action, shown as a snackbar.
 */
class Messenger(private val host: SnackbarHostState, private val scope: CoroutineScope) {

    /** Shows [text]; if [action] is non-null, its button invokes [onAction]. */
    fun show(text: String, action: String? = null, onAction: (() -> Unit)? = null) {
        // Each call launches its own coroutine, so a newer call dismisses an older one while it is
        // still suspended.
        scope.launch {
            // Acknowledgements do not queue behind one another: the current one is dismissed
            // so the latest shows immediately.
            host.currentSnackbarData?.dismiss()
            // Suspends until the snackbar is dismissed, timed out or actioned.
            val result = host.showSnackbar(
                message = text,
                actionLabel = action,
                withDismissAction = false,
                duration = if (action != null) SnackbarDuration.Long else SnackbarDuration.Short,
            )
            // Dismissed or timed-out snackbars end silently; onAction runs only when the button
            // was pressed.
            if (result == SnackbarResult.ActionPerformed) onAction?.invoke()
        }
    }
}
