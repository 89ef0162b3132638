package net.zenmelor.crm.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** The log-an-activity form as a bottom sheet; shown while [ActivityForm.open]. */
@Composable
fun ActivitySheet(activity: ActivityForm, onSave: () -> Unit) {
    if (!activity.open) return
    ModalBottomSheet(onDismissRequest = { activity.open = false }, modifier = Modifier.tagsAsIds()) {
        Column(
            modifier = Modifier.padding(16.dp).testTag("activity_sheet"),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Log activity", style = MaterialTheme.typography.titleLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ActivityForm.TYPES.forEach { (key, label) ->
                    FilterChip(
                        selected = activity.type == key,
                        onClick = { activity.type = key },
                        label = { Text(label) },
                        modifier = Modifier.testTag("type_$key"),
                    )
                }
            }
            OutlinedTextField(
                value = activity.body,
                onValueChange = activity::onBody,
                label = { Text("What happened?") },
                isError = activity.bodyError != null,
                supportingText = activity.bodyError?.let { { Text(it) } },
                minLines = 3,
                modifier = Modifier.fillMaxWidth().testTag("activity_body"),
            )
            activity.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = onSave,
                enabled = !activity.saving,
                modifier = Modifier.fillMaxWidth().testTag("activity_save"),
            ) { Text(if (activity.saving) "Saving..." else "Save") }
        }
    }
}
