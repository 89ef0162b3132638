/*
 * Renders one contact's detail page from a ContactViewModel that is built with the app's
 * CrmApplication and a saved-state handle. ContactScreen collects the view model's state and its
 * task-done map, then wraps the content in a shell that handles loading, retry and refresh. Once a
 * ContactDetail has loaded, ContactBody lays out the header, details, deals, tasks and timeline as
 * a single lazy list. The call and email buttons launch dial and mailto intents through tryStart
 * and log a contact entry only when an app accepted the intent. Log activity opens vm.activity,
 * whose sheet sits outside the Scaffold and saves through saveActivity.
 */
package net.zenmelor.crm.contacts

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.zenmelor.core.crm.ContactDetail
import net.zenmelor.core.ui.InitialsAvatar
import net.zenmelor.core.ui.RefreshableBox
import net.zenmelor.crm.CrmApplication
import net.zenmelor.crm.CrmNav
import net.zenmelor.crm.ui.ActivitySheet
import net.zenmelor.crm.ui.CollectEvents
import net.zenmelor.crm.ui.InfoRow
import net.zenmelor.crm.ui.LoadMode
import net.zenmelor.crm.ui.LoadableContent
import net.zenmelor.crm.ui.LocalMessenger
import net.zenmelor.crm.ui.SectionHeader
import net.zenmelor.crm.ui.StatusPill
import net.zenmelor.crm.ui.TagPill

/** Detail screen for one contact, with call, email and log-activity actions. */
@Composable
fun ContactScreen(nav: CrmNav) {
    // The cast throws ClassCastException if the Application is not a CrmApplication.
    // createSavedStateHandle builds the view model's SavedStateHandle from the creation extras of
    // this back-stack entry.
    val vm: ContactViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as CrmApplication
                ContactViewModel(application, createSavedStateHandle())
            }
        },
    )
    CollectEvents(vm)
    val state by vm.state.collectAsStateWithLifecycle()
    // The task-done map is collected apart from state and is passed down to every TaskRow,
    // together with vm::toggleTask.
    val done by vm.taskDone.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Contact") },
                navigationIcon = {
                    IconButton(onClick = { nav.back() }, modifier = Modifier.testTag("back")) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // A failed load retries in Initial mode, while pull-to-refresh reloads in Refresh
            // mode. The empty action leaves the screen, because there is no contact to show.
            LoadableContent(
                state = state,
                onRetry = { vm.load(LoadMode.Initial) },
                emptyAction = { nav.back() },
            ) { contact ->
                RefreshableBox(
                    refreshing = state.refreshing,
                    onRefresh = { vm.load(LoadMode.Refresh) },
                    modifier = Modifier.fillMaxSize(),
                ) {
                    ContactBody(contact, done, vm, nav)
                }
            }
        }
    }

    // The sheet is composed outside the Scaffold and outside LoadableContent, so it is drawn over
    // whatever is showing, even during loading or an error.
    ActivitySheet(activity = vm.activity, onSave = vm::saveActivity)
}

@Composable
private fun ContactBody(
    c: ContactDetail,
    done: Map<Long, Boolean>,
    vm: ContactViewModel,
    nav: CrmNav,
) {
    val context = LocalContext.current
    val messenger = LocalMessenger.current

    // Every item below passes an explicit key. LazyColumn needs keys to be unique within this one
    // list.
    LazyColumn(modifier = Modifier.fillMaxSize().testTag("contact_detail")) {
        item("header") {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    InitialsAvatar(name = c.name, size = 56.dp, fallbackInitials = c.initials)
                    Spacer(Modifier.width(16.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = c.name,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // Nulls are dropped before joining. For example, title "CTO" with no
                        // company gives "CTO", and both null gives "", which hides the subtitle
                        // line.
                        val subtitle = listOfNotNull(c.title, c.company?.name).joinToString(", ")
                        if (subtitle.isNotEmpty()) {
                            Text(
                                text = subtitle,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    StatusPill(c.status)
                }
                if (c.tags.isNotEmpty()) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        c.tags.forEach { TagPill(it.name, it.color) }
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A blank phone or email counts as missing, so its button is not shown. The
                    // Details section below uses the same blank filter.
                    val phone = c.phone?.takeIf { it.isNotBlank() }
                    val email = c.email?.takeIf { it.isNotBlank() }
                    if (phone != null) {
                        Button(
                            onClick = {
                                if (tryStart(context, Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)))) {
                                    // The entry is logged only after startActivity returns.
                                    // ACTION_DIAL just opens a dialer with the number filled in,
                                    // so the log does not prove that a call was placed.
                                    vm.logContact("call", "Called from the app.")
                                } else {
                                    messenger.show("No app on this phone can make calls.")
                                }
                            },
                            modifier = Modifier.weight(1f).testTag("call_button"),
                        ) { Text("Call") }
                    }
                    if (email != null) {
                        FilledTonalButton(
                            onClick = {
                                if (tryStart(context, Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)))) {
                                    // ACTION_SENDTO with a mailto URI is matched only by apps that
                                    // handle mailto, so a return of false means no such app was
                                    // found.
                                    vm.logContact("email", "Emailed from the app.")
                                } else {
                                    messenger.show("No email app on this phone.")
                                }
                            },
                            modifier = Modifier.weight(1f).testTag("email_button"),
                        ) { Text("Email") }
                    }
                    // This button is always present. Every button takes weight 1f, so the row is
                    // split evenly: three buttons each get a third, and this one alone fills the
                    // row.
                    OutlinedButton(
                        onClick = vm.activity::show,
                        modifier = Modifier.weight(1f).testTag("log_activity"),
                    ) { Text("Log activity") }
                }
            }
        }

        item("info") {
            SectionHeader("Details")
            // The Phone and Email rows repeat the header's blank filter, so the buttons and the
            // rows agree on which values exist.
            c.phone?.takeIf { it.isNotBlank() }?.let { InfoRow("Phone", it) }
            c.email?.takeIf { it.isNotBlank() }?.let { InfoRow("Email", it) }
            // The City row is reached only when the address chain yields null, which happens when
            // the address is null or blank. If there is a usable address, the city is not shown.
            c.address?.takeIf { it.isNotBlank() }?.let { InfoRow("Address", it) }
                ?: c.city?.takeIf { it.isNotBlank() }?.let { InfoRow("City", it) }
            // The Owner row always renders, and a missing owner reads "Unassigned".
            InfoRow("Owner", c.owner?.name ?: "Unassigned")
            // Unlike the fields around it, source is shown whenever it is non-null, with no blank
            // check.
            c.source?.let { InfoRow("Source", it) }
            c.notes?.takeIf { it.isNotBlank() }?.let { InfoRow("Notes", it) }
        }

        // The count is the number of linked deals, even when that number is zero.
        item("deals_header") { SectionHeader("Deals", count = c.deals.size) }
        if (c.deals.isEmpty()) {
            item("no_deals") { InfoRow("", "No deals linked to this contact.") }
        } else {
            // Each key carries a section prefix, so a deal and a task with the same id still
            // produce different keys.
            items(c.deals, key = { "deal_${it.id}" }) { deal ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { nav.deal(deal.id) }
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A blank company name is shown as a dash so the row keeps its layout.
                    Text(
                        deal.company.ifBlank { "—" },
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.weight(1f),
                    )
                    // The pill shows the stage's display name and falls back to the raw stage
                    // value when there is no name.
                    StatusPill(deal.stageName ?: deal.stage)
                    Text(
                        deal.value,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(start = 10.dp),
                    )
                }
            }
        }

        // The header counts only tasks whose own done flag is false, read from the loaded detail
        // and not from the done map. For example, three tasks with one done show 2.
        item("tasks_header") { SectionHeader("Tasks", count = c.tasks.count { task -> !task.done }) }
        if (c.tasks.isEmpty()) {
            item("no_tasks") { InfoRow("", "No follow-up tasks for this contact.") }
        } else {
            items(c.tasks, key = { "task_${it.id}" }) { task ->
                TaskRow(task, done, onToggle = vm::toggleTask)
            }
        }

        item("timeline_header") { SectionHeader("Timeline") }
        // With no timeline entries, a hint row tells the user that logging a call or email will
        // start the timeline.
        if (c.timeline.isEmpty()) {
            item("no_timeline") { InfoRow("", "No activity yet — log a call or email to start the timeline.") }
        } else {
            items(c.timeline, key = { "tl_${it.id}" }) { TimelineRow(it) }
        }
    }
}

/** Launches [intent], reporting success without a crash when no app can handle it. */
private fun tryStart(context: android.content.Context, intent: Intent): Boolean =
    try {
        // startActivity throws ActivityNotFoundException when no activity can resolve the intent.
        // Only that exception is caught here, so any other exception still propagates to the click
        // handler.
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
