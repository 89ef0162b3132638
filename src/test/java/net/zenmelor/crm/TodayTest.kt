/*
 * Today must show two dashboard figures, and ticking task 3 hides it until Undo returns it.
 */
package net.zenmelor.crm

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performClick
import org.junit.Test

class TodayTest : AppHarness() {
    @Test
    fun showsTheFiguresAndTicksATaskWithUndo() {
        launch(signedIn = true).use {
            text("$188,400")
            text("67%")
            scrollTo("today", "task_check_3").performClick()
            text("Task done.")
            gone(hasTestTag("task_3"))
            text("Undo").performClick()
            tag("task_3")
        }
    }
}
