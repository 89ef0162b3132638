package net.zenmelor.crm.contacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.zenmelor.core.crm.Contact
import net.zenmelor.core.ui.InitialsAvatar
import net.zenmelor.crm.CrmNav
import net.zenmelor.crm.ui.CollectEvents
import net.zenmelor.crm.ui.LoadMode
import net.zenmelor.crm.ui.PagedList
import net.zenmelor.crm.ui.SearchField
import net.zenmelor.crm.ui.StatusPill
import net.zenmelor.crm.ui.TagPill
import net.zenmelor.crm.ui.crmViewModel

/** Search-as-you-type over the contacts, paged. */
@Composable
fun ContactsScreen(nav: CrmNav) {
    val vm = crmViewModel { app, handle -> ContactsViewModel(app, handle) }
    CollectEvents(vm)
    val state by vm.state.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxSize()) {
        SearchField(vm.query, vm::onQuery, "Search contacts", "contact_search")
        PagedList(
            state = state,
            key = { it.id },
            empty = "No contacts found.",
            onRetry = { vm.reload(LoadMode.Initial) },
            onRefresh = { vm.reload(LoadMode.Refresh) },
            onLoadMore = vm::loadMore,
            modifier = Modifier.testTag("contacts"),
        ) { contact -> ContactRow(contact) { nav.contact(contact.id) } }
    }
}

@Composable
private fun ContactRow(c: Contact, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)
            .testTag("contact_${c.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        InitialsAvatar(name = c.name, size = 40.dp, fallbackInitials = c.initials)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(c.name, fontWeight = FontWeight.Medium)
            c.company?.let {
                Text(it.name, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (c.tags.isNotEmpty()) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) { c.tags.forEach { TagPill(it.name, it.color) } }
            }
        }
        StatusPill(c.status)
    }
}
