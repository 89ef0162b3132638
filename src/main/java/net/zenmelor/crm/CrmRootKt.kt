package net.zenmelor.crm

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Held as a top-level lambda so every caller shares one composable slot value instead of building
 * a new lambda on each recomposition.
 */
private val menuIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.MoreVert, contentDescription = "Menu")
}

/**
 * The padding and onSecondaryContainer colour suit placement inside a secondary-container surface.
 */
private val demoAccountText: @Composable () -> Unit = {
    Text(
        "Demo account. Data resets every hour.",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        style = MaterialTheme.typography.bodyMedium,
    )
}
