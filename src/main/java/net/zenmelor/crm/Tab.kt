/*
 * Maps each tab destination to its serializable navigation route object, a display label, an
 * outlined Material icon and a tag string such as "tab_today".
 */
package net.zenmelor.crm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Contacts
import androidx.compose.material.icons.outlined.Today
import androidx.compose.material.icons.outlined.ViewKanban
import androidx.compose.ui.graphics.vector.ImageVector

/** The four tab destinations. */
internal enum class Tab(val route: Any, val label: String, val icon: ImageVector, val tag: String) {
    Today(TodayRoute, "Today", Icons.Outlined.Today, "tab_today"),
    Pipeline(PipelineRoute, "Pipeline", Icons.Outlined.ViewKanban, "tab_pipeline"),
    Contacts(ContactsRoute, "Contacts", Icons.Outlined.Contacts, "tab_contacts"),
    Tasks(TasksRoute, "Tasks", Icons.Outlined.Checklist, "tab_tasks"),
}
