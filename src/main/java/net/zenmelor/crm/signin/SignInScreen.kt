package net.zenmelor.crm.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import net.zenmelor.crm.ui.crmViewModel

/** Email and password sign-in, or a demo session; [onSignedIn] runs once a token is saved. */
@Composable
fun SignInScreen(onSignedIn: () -> Unit) {
    val vm = crmViewModel { app, _ -> SignInViewModel(app) }
    LaunchedEffect(vm.signedIn) { if (vm.signedIn) onSignedIn() }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Sign in", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = vm.email,
            onValueChange = vm::onEmail,
            label = { Text("Email") },
            isError = vm.emailError != null,
            supportingText = vm.emailError?.let { { Text(it) } },
            singleLine = true,
            enabled = !vm.busy,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth().testTag("email"),
        )
        OutlinedTextField(
            value = vm.password,
            onValueChange = vm::onPassword,
            label = { Text("Password") },
            isError = vm.passwordError != null,
            supportingText = vm.passwordError?.let { { Text(it) } },
            singleLine = true,
            enabled = !vm.busy,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth().testTag("password"),
        )
        vm.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("sign_in_error")) }
        Button(onClick = vm::signIn, enabled = !vm.busy, modifier = Modifier.fillMaxWidth().testTag("sign_in")) {
            Text("Sign in")
        }
        OutlinedButton(onClick = vm::demo, enabled = !vm.busy, modifier = Modifier.fillMaxWidth().testTag("demo")) {
            Text("Try the demo")
        }
    }
}
