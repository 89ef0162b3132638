package net.zenmelor.crm

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The start: `mvn test -Dtest=Start` runs the stand-in backend and the app in Robolectric, prints
 * the first screen's texts and saves a picture of it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppHarness() {
    @Test
    fun start() {
        launch().use {
            rule.waitForIdle()
            // The unmerged tree lists texts that merged nodes would otherwise fold into their
            // parent.
            val root = rule.onRoot(useUnmergedTree = true)
            println("App backend: ${stub.baseUrl}\nScreen texts:")
            texts(root.fetchSemanticsNode()).forEach { println("  $it") }
            // This path is relative to the working directory, and the target folder must already
            // exist, as it does under Maven.
            val png = File("target/start.png")
            png.outputStream().use { root.captureToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: ${png.absolutePath}")
        }
    }

    /**
     * Depth first: a node's own texts come before its children's.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
}
