/*
 * Opens contact 1 from the contacts tab and, in one run, checks the colour of its VIP tag pill,
 * ticks task 1 and undoes it while watching the server's copy, tries to save an empty activity
 * before logging one, and goes back to the list.
 */
package net.zenmelor.crm

import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics makes captureToBitmap return the drawn pixels that the colour check reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContactTest : AppHarness() {
    /**
     * Reads the done flag of task id from contact 1's data on the server, not from the screen, so
     * the waits below follow what was stored.
     */
    private fun taskDone(id: Long) = runBlocking { app.api.contact(1) }.tasks.first { it.id == id }.done

    @Test
    fun ticksATaskLogsAnActivityShowsTagsAndGoesBack() {
        launch(signedIn = true).use {
            click("tab_contacts")
            scrollTo("contacts", "contact_1").performClick()

            val pill = text("VIP").fetchSemanticsNode().boundsInRoot
            rule.waitForIdle()
            val screen = rule.onRoot().captureToBitmap()
            // Inside the pill's padding, left of its text.
            assertEquals(0xFFC0392B.toInt(), screen.getPixel(pill.left.toInt() - 4, pill.center.y.toInt()))

            scrollTo("contact_detail", "task_check_1").performClick()
            text("Task done.")
            rule.waitUntil(10_000) { taskDone(1) }
            text("Undo").performClick()
            rule.waitUntil(10_000) { !taskDone(1) }

            scrollTo("contact_detail", "log_activity").performClick()
            click("activity_save")
            text("Write a line about what happened.")
            tag("activity_body").performTextInput("Sent the spring menu")
            click("activity_save")
            text("Activity logged.")

            click("back")
            tag("contacts")
        }
    }
}
