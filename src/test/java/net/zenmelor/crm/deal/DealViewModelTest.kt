/*
 * Drives DealViewModel without its screen to check that confirmMove refuses a missing stage or a
 * blank lost reason, and that a failed request keeps the move sheet open with the server's
 * message.
 */
package net.zenmelor.crm.deal

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.runBlocking
import net.zenmelor.crm.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

class DealViewModelTest : AppHarness() {
    /**
     * Signs in so the model's calls are authorised, passes the deal id through SavedStateHandle,
     * opens the move sheet and pumps the main looper until the stages have loaded.
     */
    private fun model(id: Long): DealViewModel {
        app.saveToken(runBlocking { app.api.login(EMAIL, PASSWORD, "test") }.token)
        return DealViewModel(app, SavedStateHandle(mapOf("id" to id))).apply {
            openMove()
            rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); stages.value.value != null }
        }
    }

    private fun stageOf(id: Long) = runBlocking { app.api.deal(id) }.stage.id

    @Test
    fun confirmMoveChecksTheTargetAndTheLostReason() {
        val vm = model(25)
        vm.confirmMove()
        assertFalse(vm.moving)

        vm.pickStage(6)
        // A reason of spaces counts as missing: the error is set, no move starts and deal 25 stays
        // in stage 3 on the server.
        vm.onReason("   ")
        vm.confirmMove()
        assertEquals("Add a reason when you mark a deal lost.", vm.reasonError)
        assertFalse(vm.moving)
        assertEquals(3L, stageOf(25))

        vm.onReason("Budget went elsewhere")
        assertNull(vm.reasonError)
        vm.confirmMove()
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); !vm.moveOpen }
        assertEquals(6L, stageOf(25))
    }

    @Test
    fun aFailedMoveKeepsTheSheetOpenWithItsError() {
        val vm = model(404)
        vm.pickStage(2)
        vm.confirmMove()
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); vm.moveError != null }
        assertEquals("Deal not found.", vm.moveError)
        assertEquals(true, vm.moveOpen)
    }
}
