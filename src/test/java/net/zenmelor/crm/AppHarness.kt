package net.zenmelor.crm

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import net.zenmelor.stub.CrmStub
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs the real MainActivity under the manifest's CrmApplication against a fresh stand-in backend
 * on 127.0.0.1 for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHarness {
    @get:Rule
    val rule = createEmptyComposeRule()

    lateinit var stub: CrmStub
    val app: CrmApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startBackend() {
        stub = CrmStub.start(PORT)
    }

    @After
    fun stopBackend() = stub.stop()

    /** Starts the app, signed in as the seed's staff when [signedIn]. */
    fun launch(signedIn: Boolean = false): ActivityScenario<MainActivity> {
        if (signedIn) app.saveToken(runBlocking { app.api.login(EMAIL, PASSWORD, "test") }.token)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun await(matcher: SemanticsMatcher, timeoutMillis: Long = 10_000) =
        rule.waitUntil(timeoutMillis) { rule.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    fun text(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        await(hasText(text, substring))
        return rule.onNodeWithText(text, substring, useUnmergedTree = true)
    }

    fun tag(tag: String): SemanticsNodeInteraction {
        await(hasTestTag(tag))
        return rule.onNodeWithTag(tag)
    }

    fun click(tag: String) {
        tag(tag).performClick()
    }

    companion object {
        const val EMAIL = "maya@lumen.studio"
        const val PASSWORD = "lumen123"

        /** One port for the JVM, named to the app before any Application is created. */
        val PORT: Int = ServerSocket(0).use { it.localPort }.also {
            System.setProperty("crm.baseUrl", "http://127.0.0.1:$it/crm/api/v1")
        }

        @JvmStatic
        @BeforeClass
        fun nameBackend() {
            PORT
        }
    }
}
