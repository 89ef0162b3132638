package net.zenmelor.crm.contacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import net.zenmelor.core.crm.Task
import net.zenmelor.core.crm.TimelineEntry
import net.zenmelor.crm.CrmNav
import net.zenmelor.crm.ui.Fmt

/**
 * A task with its checkbox; the overlay in [done] wins over task.done while a toggle settles.
 * [onOpen], when given, opens what the task is about.
 */
@Composable
fun TaskRow(task: Task, done: Map<Long, Boolean>, onToggle: (Task, Boolean) -> Unit, onOpen: (() -> Unit)? = null) {
    val checked = done[task.id] ?: task.done
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(if (onOpen != null) Modifier.clickable(onClick = onOpen) else Modifier)
            .padding(horizontal = 4.dp, vertical = 2.dp)
            .testTag("task_${task.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = checked,
            onCheckedChange = { onToggle(task, it) },
            modifier = Modifier.testTag("task_check_${task.id}"),
        )
        Column(Modifier.weight(1f)) {
            Text(task.title, textDecoration = if (checked) TextDecoration.LineThrough else null)
            val line = listOfNotNull(
                Fmt.date(task.dueOn, midSentence = true)?.let { "Due $it" },
                task.deal?.title ?: task.contact?.name,
            ).joinToString(" · ")
            if (line.isNotEmpty()) {
                Text(
                    line,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (task.overdue && !checked) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** One timeline entry: its type and author, its text, and when it happened. */
@Composable
fun TimelineRow(entry: TimelineEntry) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(listOfNotNull(entry.typeLabel, entry.staff?.name).joinToString(" · "), fontWeight = FontWeight.Medium)
        entry.body?.takeIf { it.isNotBlank() }?.let { Text(it) }
        Text(
            Fmt.instant(entry.happenedAt),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Opens the task's deal, else its contact; null when it names neither. */
fun CrmNav.taskTarget(task: Task): (() -> Unit)? =
    task.deal?.let { d -> { deal(d.id) } } ?: task.contact?.let { c -> { contact(c.id) } }
