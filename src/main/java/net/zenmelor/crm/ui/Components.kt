package net.zenmelor.crm.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import net.zenmelor.core.ui.parseHexColor
import net.zenmelor.core.ui.readableOn

/** The app's accent; the same colour as the `accent` colour resource. */
val ACCENT = Color(0xFF2E6B5E)

/** The screen's [Messenger], provided once by the app shell. */
val LocalMessenger = staticCompositionLocalOf<Messenger> { error("No Messenger provided") }

/** Exposes the test tags below as resource ids. */
fun Modifier.tagsAsIds(): Modifier = semantics { testTagsAsResourceId = true }

/** Shows the view model's one-time events through the screen's messenger. */
@Composable
fun CollectEvents(vm: CrmViewModel) {
    val messenger = LocalMessenger.current
    LaunchedEffect(vm) { vm.events.collect(EventCollector(messenger, vm)) }
}

/**
 * A spinner while the first load runs, the error with Retry when nothing is held, else [content].
 * [emptyAction], when given, offers a way out where nothing can be shown, as after a 404.
 */
@Composable
fun <T> LoadableContent(
    state: Loadable<T>,
    onRetry: () -> Unit,
    emptyAction: (() -> Unit)? = null,
    content: @Composable (T) -> Unit,
) {
    val value = state.value
    when {
        value != null -> content(value)
        state.error != null -> Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(state.error.userMessage, textAlign = TextAlign.Center)
            Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onRetry) { Text("Retry") }
                if (emptyAction != null) OutlinedButton(onClick = emptyAction) { Text("Go back") }
            }
        }
        else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
}

@Composable
fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        if (label.isNotEmpty()) {
            Text(label, Modifier.width(96.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(value)
    }
}

@Composable
fun SectionHeader(title: String, count: Int? = null) {
    Text(
        if (count != null) "$title ($count)" else title,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

@Composable
fun StatusPill(text: String) {
    Pill(text, MaterialTheme.colorScheme.secondaryContainer, MaterialTheme.colorScheme.onSecondaryContainer)
}

/** A tag in its own colour; a missing or bad colour falls back to the accent. */
@Composable
fun TagPill(name: String, color: String?) {
    val background = parseHexColor(color, ACCENT)
    Pill(name, background, readableOn(background))
}

@Composable
private fun Pill(text: String, background: Color, foreground: Color) {
    Text(
        text,
        modifier = Modifier.background(background, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 3.dp),
        color = foreground,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Medium,
    )
}

/** The search box above a list. */
@Composable
fun SearchField(value: String, onValueChange: (String) -> Unit, placeholder: String, tag: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).testTag(tag),
    )
}

/** The progress row under a list while a further page loads. */
@Composable
fun PagingFooter() {
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
