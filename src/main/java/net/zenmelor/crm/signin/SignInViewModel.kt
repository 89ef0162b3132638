package net.zenmelor.crm.signin

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.zenmelor.core.crm.AuthResponse
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException
import net.zenmelor.crm.CrmApplication
import net.zenmelor.crm.ui.CrmViewModel

/** The sign-in form: email and password, or a demo session; [signedIn] turns true once a token is saved. */
class SignInViewModel(app: CrmApplication) : CrmViewModel(app) {
    var email by mutableStateOf("")
        private set
    var password by mutableStateOf("")
        private set
    var busy by mutableStateOf(false)
        private set
    var emailError by mutableStateOf<String?>(null)
        private set
    var passwordError by mutableStateOf<String?>(null)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var signedIn by mutableStateOf(false)
        private set

    fun onEmail(text: String) { email = text; emailError = null }

    fun onPassword(text: String) { password = text; passwordError = null }

    fun signIn() = authenticate { api.login(email.trim(), password, app.getDeviceName()) }

    fun demo() = authenticate { api.demo(app.getDeviceName()) }

    private fun authenticate(call: suspend () -> AuthResponse) {
        if (busy) return
        busy = true
        emailError = null; passwordError = null; error = null
        viewModelScope.launch {
            try {
                app.saveToken(call().token)
                signedIn = true
            } catch (e: ApiException) {
                // Field errors go under their fields; anything else under the form.
                val validation = e.error as? ApiError.Validation
                emailError = validation?.fieldError("email")
                passwordError = validation?.fieldError("password")
                if (emailError == null && passwordError == null) error = e.error.userMessage
            } finally {
                busy = false
            }
        }
    }
}
