package net.zenmelor.crm.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.zenmelor.core.ui.RefreshableBox
import net.zenmelor.crm.CrmNav
import net.zenmelor.crm.contacts.TaskRow
import net.zenmelor.crm.contacts.taskTarget
import net.zenmelor.crm.ui.CollectEvents
import net.zenmelor.crm.ui.InfoRow
import net.zenmelor.crm.ui.LoadMode
import net.zenmelor.crm.ui.LoadableContent
import net.zenmelor.crm.ui.SectionHeader
import net.zenmelor.crm.ui.crmViewModel

/** Open tasks, mine or everyone's, in their groups. */
@Composable
fun TasksScreen(nav: CrmNav) {
    val vm = crmViewModel { app, handle -> TasksViewModel(app, handle) }
    CollectEvents(vm)
    val state by vm.state.collectAsStateWithLifecycle()
    val scope by vm.scope.collectAsStateWithLifecycle()
    val done by vm.taskDone.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("mine" to "Mine", "all" to "All").forEach { (value, label) ->
                FilterChip(
                    selected = scope == value,
                    onClick = { vm.setScope(value) },
                    label = { Text(label) },
                    modifier = Modifier.testTag("scope_$value"),
                )
            }
        }
        LoadableContent(state, onRetry = { vm.load(LoadMode.Initial) }) { tasks ->
            RefreshableBox(refreshing = state.refreshing, onRefresh = { vm.load(LoadMode.Refresh) }, modifier = Modifier.fillMaxSize()) {
                LazyColumn(Modifier.fillMaxSize().testTag("tasks")) {
                    if (tasks.groups.isEmpty()) item("none") { InfoRow("", "No open tasks.") }
                    tasks.groups.forEach { group ->
                        item("group_${group.key}") { SectionHeader(group.label, count = group.count) }
                        items(group.tasks, key = { "task_${it.id}" }) { task ->
                            TaskRow(task, done, onToggle = vm::toggleTask, onOpen = nav.taskTarget(task))
                        }
                    }
                }
            }
        }
    }
}
