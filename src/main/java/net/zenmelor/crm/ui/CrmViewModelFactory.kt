/*
 * Lets composables get a ViewModel built by a lambda that receives the application and a
 * saved-state handle, with no separate factory class.
 */
package net.zenmelor.crm.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import net.zenmelor.crm.CrmApplication

/**
 * Builds a ViewModel from the application and a [SavedStateHandle], scoped to
 * the current ViewModelStoreOwner.
 */
@Composable
internal inline fun <reified VM : ViewModel> crmViewModel(
    noinline create: (app: CrmApplication, handle: SavedStateHandle) -> VM,
): VM {
    val factory = viewModelFactory {
        initializer {
            // The cast throws if the running application object is not a CrmApplication.
            create(
                this[AndroidViewModelFactory.APPLICATION_KEY] as CrmApplication,
                createSavedStateHandle(),
            )
        }
    }
    // An instance already stored for this owner and type is returned instead, so create runs only
    // when none exists yet.
    return viewModel<VM>(factory = factory)
}
