/*
 * Opens deal 25 from stage 3 of the pipeline and checks stage moves, with the message each case
 * gives, and that an activity logged on the deal shows in its timeline.
 */
package net.zenmelor.crm

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class DealTest : AppHarness() {
    private fun openBakeryApp() {
        click("tab_pipeline")
        click("stage_3")
        click("deal_25")
        tag("deal_detail")
    }

    /**
     * Each move opens the stage sheet, picks the stage by its number and confirms.
     */
    private fun move(stage: Int) {
        click("move_stage")
        click("pick_$stage")
        click("confirm_move")
    }

    @Test
    fun movesTheDealAndThePipelineShowsIt() {
        launch(signedIn = true).use {
            openBakeryApp()
            move(2)
            text("Moved to Qualified.")
            // Repeating the same target must report that nothing changed.
            move(2)
            text("It was already in Qualified.")
            // Stage 6 needs a lost reason, so the first confirm is refused until one is typed.
            move(6)
            text("Add a reason when you mark a deal lost.")
            tag("lost_reason").performTextInput("Went with a cheaper studio")
            click("confirm_move")
            text("Marked lost.")
            text("Went with a cheaper studio")
            click("back")
            // Once the deal is marked lost, deal 25 must leave stage 3's list and appear under
            // stage 6.
            gone(hasTestTag("deal_25"))
            click("stage_6")
            tag("deal_25")
        }
    }

    @Test
    fun anActivityLoggedHereAppearsInItsTimeline() {
        launch(signedIn = true).use {
            openBakeryApp()
            click("log_activity")
            tag("activity_body").performTextInput("Walked Priya through the mockups")
            click("activity_save")
            text("Activity logged.")
            scrollUntil("deal_detail", hasText("Walked Priya through the mockups"))
        }
    }
}
