package net.zenmelor.crm

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.ServerSocket
import java.net.URL
import kotlinx.coroutines.runBlocking
import net.zenmelor.stub.CrmStub
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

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

    /**
     * Runs what a test left posted to the main looper (Compose's state-change notices among
     * it) before Robolectric clears the looper, so the next test's Compose still settles.
     */
    @After
    fun stopBackend() {
        ShadowLooper.idleMainLooper()
        stub.stop()
    }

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

    /** Scrolls the list tagged [list] until the node tagged [tag] is composed, and returns it. */
    fun scrollTo(list: String, tag: String): SemanticsNodeInteraction = scrollTo(list, hasTestTag(tag))

    fun scrollTo(list: String, matcher: SemanticsMatcher): SemanticsNodeInteraction {
        tag(list).performScrollToNode(matcher)
        return rule.onNode(matcher)
    }

    /** Waits until the list tagged [list] can be scrolled to [tag], as after a further page loads. */
    fun scrollUntil(list: String, tag: String) = scrollUntil(list, hasTestTag(tag))

    fun scrollUntil(list: String, matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { runCatching { scrollTo(list, matcher) }.isSuccess }

    fun gone(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }

    companion object {
        const val EMAIL = "maya@lumen.studio"
        const val PASSWORD = "lumen123"

        /**
         * One port for the JVM, named to the app before any Application is created; each
         * Robolectric sandbox loads this class anew and finds the port already named.
         */
        val PORT: Int = System.getProperty("crm.baseUrl")?.let { URL(it).port }
            ?: ServerSocket(0).use { it.localPort }.also {
                System.setProperty("crm.baseUrl", "http://127.0.0.1:$it/crm/api/v1")
            }

        @JvmStatic
        @BeforeClass
        fun nameBackend() {
            PORT
        }
    }
}
