/*
 * Task 4 is hidden in the default scope and shows under scope_all; ticking task 5 there removes it
 * from the list until Undo brings it back.
 */
package net.zenmelor.crm

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performClick
import org.junit.Test

class TasksTest : AppHarness() {
    @Test
    fun switchesScopeAndTicksATaskWithUndo() {
        launch(signedIn = true).use {
            click("tab_tasks")
            tag("task_1")
            gone(hasTestTag("task_4"))
            click("scope_all")
            scrollTo("tasks", "task_4")
            scrollTo("tasks", "task_check_5").performClick()
            text("Task done.")
            gone(hasTestTag("task_5"))
            text("Undo").performClick()
            scrollUntil("tasks", "task_5")
        }
    }
}
