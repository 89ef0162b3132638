package net.zenmelor.crm.deal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.zenmelor.core.crm.DealDetail
import net.zenmelor.core.ui.RefreshableBox
import net.zenmelor.crm.CrmNav
import net.zenmelor.crm.contacts.TaskRow
import net.zenmelor.crm.contacts.TimelineRow
import net.zenmelor.crm.ui.ActivitySheet
import net.zenmelor.crm.ui.CollectEvents
import net.zenmelor.crm.ui.Fmt
import net.zenmelor.crm.ui.InfoRow
import net.zenmelor.crm.ui.LoadMode
import net.zenmelor.crm.ui.LoadableContent
import net.zenmelor.crm.ui.SectionHeader
import net.zenmelor.crm.ui.StatusPill
import net.zenmelor.crm.ui.TagPill
import net.zenmelor.crm.ui.crmViewModel
import net.zenmelor.crm.ui.tagsAsIds

/** Detail screen for one deal, with move-stage and log-activity actions. */
@Composable
fun DealScreen(nav: CrmNav) {
    val vm = crmViewModel { app, handle -> DealViewModel(app, handle) }
    CollectEvents(vm)
    val state by vm.state.collectAsStateWithLifecycle()
    val done by vm.taskDone.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Deal") },
                navigationIcon = {
                    IconButton(onClick = { nav.back() }, modifier = Modifier.testTag("back")) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            LoadableContent(state = state, onRetry = { vm.load(LoadMode.Initial) }, emptyAction = { nav.back() }) { deal ->
                RefreshableBox(refreshing = state.refreshing, onRefresh = { vm.load(LoadMode.Refresh) }, modifier = Modifier.fillMaxSize()) {
                    DealBody(deal, done, vm, nav)
                }
            }
        }
    }

    MoveStageSheet(vm)
    ActivitySheet(activity = vm.activity, onSave = vm::saveActivity)
}

@Composable
private fun DealBody(d: DealDetail, done: Map<Long, Boolean>, vm: DealViewModel, nav: CrmNav) {
    LazyColumn(modifier = Modifier.fillMaxSize().testTag("deal_detail")) {
        item("header") {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(d.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(d.value.formatted, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary)
                    StatusPill(d.stage.name)
                }
                if (d.tags.isNotEmpty()) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { d.tags.forEach { TagPill(it.name, it.color) } }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = vm::openMove, modifier = Modifier.weight(1f).testTag("move_stage")) { Text("Move stage") }
                    OutlinedButton(onClick = vm.activity::show, modifier = Modifier.weight(1f).testTag("log_activity")) {
                        Text("Log activity")
                    }
                }
            }
        }
        item("info") {
            SectionHeader("Details")
            d.company?.let { InfoRow("Company", it.name) }
            d.contact?.let { contact ->
                Box(Modifier.clickable { nav.contact(contact.id) }.testTag("deal_contact")) { InfoRow("Contact", contact.name) }
            }
            InfoRow("Owner", d.owner?.name ?: "Unassigned")
            Fmt.date(d.closeOn)?.let { InfoRow("Closes", it) }
            d.lostReason?.takeIf { it.isNotBlank() }?.let { InfoRow("Lost", it) }
        }
        item("tasks_header") { SectionHeader("Tasks", count = d.tasks.count { !it.done }) }
        if (d.tasks.isEmpty()) item("no_tasks") { InfoRow("", "No tasks for this deal.") }
        items(d.tasks, key = { "task_${it.id}" }) { TaskRow(it, done, onToggle = vm::toggleTask) }
        item("timeline_header") { SectionHeader("Timeline") }
        if (d.timeline.isEmpty()) item("no_timeline") { InfoRow("", "No activity yet.") }
        items(d.timeline, key = { "tl_${it.id}" }) { TimelineRow(it) }
    }
}

/** The stages to move the deal to, with the reason a lost stage asks for. */
@Composable
private fun MoveStageSheet(vm: DealViewModel) {
    if (!vm.moveOpen) return
    val stages by vm.stages.collectAsStateWithLifecycle()
    ModalBottomSheet(onDismissRequest = vm::closeMove, modifier = Modifier.tagsAsIds()) {
        Column(Modifier.padding(16.dp).testTag("move_sheet"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Move stage", style = MaterialTheme.typography.titleLarge)
            LoadableContent(stages, onRetry = vm::retryStages) { list ->
                Column {
                    list.forEach { stage ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { vm.pickStage(stage.id) }.testTag("pick_${stage.id}"),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = vm.moveTarget == stage.id, onClick = { vm.pickStage(stage.id) })
                            Text(stage.name)
                        }
                    }
                    if (list.firstOrNull { it.id == vm.moveTarget }?.isLost == true) {
                        OutlinedTextField(
                            value = vm.lostReason,
                            onValueChange = vm::onReason,
                            label = { Text("Why was it lost?") },
                            isError = vm.reasonError != null,
                            supportingText = vm.reasonError?.let { { Text(it) } },
                            modifier = Modifier.fillMaxWidth().testTag("lost_reason"),
                        )
                    }
                }
            }
            vm.moveError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = vm::confirmMove,
                enabled = !vm.moving && vm.moveTarget != null,
                modifier = Modifier.fillMaxWidth().testTag("confirm_move"),
            ) { Text(if (vm.moving) "Moving..." else "Move") }
        }
    }
}
