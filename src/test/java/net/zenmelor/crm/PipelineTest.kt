/*
 * Checks that the pipeline opens on stage 1 and loads further deals while scrolling, that the
 * "bakery" search hides deal 2, and that stage 3 lists deal 25 but not 26 and opens its detail.
 */
package net.zenmelor.crm

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class PipelineTest : AppHarness() {
    @Test
    fun pagesSearchesPicksAStageAndOpensADeal() {
        launch(signedIn = true).use {
            click("tab_pipeline")
            tag("stage_1").assertIsSelected()
            scrollTo("deals", "deal_20")
            scrollUntil("deals", "deal_21")
            tag("deal_search").performTextInput("bakery")
            gone(hasTestTag("deal_2"))
            scrollTo("deals", "deal_13")
            click("stage_3")
            tag("deal_25")
            gone(hasTestTag("deal_26"))
            click("deal_25")
            tag("deal_detail")
            text("Bakery app")
        }
    }
}
