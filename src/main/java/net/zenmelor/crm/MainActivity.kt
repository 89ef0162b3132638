/*
 * Hosts the app's Compose UI: it turns on edge-to-edge drawing, then renders CrmRoot inside
 * RiftTheme with the CRM accent colour.
 */
package net.zenmelor.crm

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import net.zenmelor.core.ui.RiftTheme
import net.zenmelor.crm.ui.ACCENT

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw edge-to-edge.
        enableEdgeToEdge()
        // The cast throws ClassCastException unless the Application instance is a CrmApplication.
        val app = application as CrmApplication
        setContent {
            RiftTheme(accent = ACCENT) {
                CrmRoot(app)
            }
        }
    }
}
