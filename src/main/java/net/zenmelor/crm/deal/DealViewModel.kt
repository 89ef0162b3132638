/*
 * Backs the deal detail screen. It loads the deal for the route's id as soon as it is built, and
 * loads the pipeline stages only when the move sheet opens. Compose state fields hold the move
 * sheet's progress and errors, and only this class writes them. A successful move or activity log
 * posts a message and calls `app.dataChanged()`. The `onDataChanged` override reloads the deal
 * quietly.
 */
package net.zenmelor.crm.deal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.zenmelor.core.crm.DealDetail
import net.zenmelor.core.crm.Stage
import net.zenmelor.core.net.ApiError
import net.zenmelor.core.net.ApiException
import net.zenmelor.crm.CrmApplication
import net.zenmelor.crm.DealRoute
import net.zenmelor.crm.ui.ActivityForm
import net.zenmelor.crm.ui.CrmViewModel
import net.zenmelor.crm.ui.LoadMode
import net.zenmelor.crm.ui.Loadable
import net.zenmelor.crm.ui.UiEvent

/**
 * Deal detail plus the two inline writes it carries: moving it through the
 * pipeline and logging an activity against it.
 *
 * The move confirms with the backend's own response rather than trusting the
 * tap: the message shown depends on whether the server reports it `moved`.
 */
class DealViewModel(
    app: CrmApplication,
    handle: SavedStateHandle,
) : CrmViewModel(app) {

    /**
     * Read once from the navigation route stored in the saved state, and used by every deal
     * request below.
     */
    val id: Long = handle.toRoute<DealRoute>().id

    private val loader = loader { api.deal(id) }
    val state: StateFlow<Loadable<DealDetail>> = loader.state

    /**
     * Not started in `init`, so a deal that is only viewed never requests the stages.
     */
    private val stagesLoader = loader { api.stages() }

    /** The pipeline's stages, offered as move targets. */
    val stages: StateFlow<Loadable<List<Stage>>> = stagesLoader.state

    val activity = ActivityForm()

    // Move-stage sheet.
    var moveOpen by mutableStateOf(false)
        private set
    var moveTarget by mutableStateOf<Long?>(null)
        private set
    var lostReason by mutableStateOf("")
        private set
    var moving by mutableStateOf(false)
        private set

    /** Validation copy pinned to the reason field. */
    var reasonError by mutableStateOf<String?>(null)
        private set

    var moveError by mutableStateOf<String?>(null)
        private set

    init {
        loader.load()
    }

    fun load(mode: LoadMode) = loader.load(mode)

    /**
     * A quiet reload keeps the shown deal while it refreshes after any data change.
     */
    override fun onDataChanged() = loader.load(LoadMode.Quiet)

    /**
     * Each opening resets the target, reason and errors, so nothing from an earlier attempt
     * carries over.
     */
    fun openMove() {
        moveOpen = true
        moveTarget = null
        lostReason = ""
        reasonError = null
        moveError = null
        // The first opening, with no stages held, loads with `Initial`. Later openings refresh the
        // held list with `Quiet`.
        stagesLoader.load(if (stages.value.value == null) LoadMode.Initial else LoadMode.Quiet)
    }

    fun closeMove() {
        // The sheet cannot be dismissed while a move request is in flight.
        if (!moving) moveOpen = false
    }

    fun retryStages() = stagesLoader.load(LoadMode.Initial)

    fun pickStage(id: Long) {
        moveTarget = id
        reasonError = null
        moveError = null
    }

    fun onReason(text: String) {
        // Input past 200 characters is cut off rather than rejected.
        lostReason = text.take(MAX_REASON)
        reasonError = null
    }

    /**
     * Moves the deal. A move into Lost without a reason is refused here with
     * explicit copy, before any request is made.
     */
    fun confirmMove() {
        // Does nothing without a picked target, when that target is not among the loaded stages,
        // or while a move is already running.
        val target = moveTarget ?: return
        val stage = stages.value.value?.firstOrNull { it.id == target } ?: return
        if (moving) return

        // A whitespace-only reason such as "  " counts as blank. It is also trimmed before
        // sending.
        if (stage.isLost && lostReason.isBlank()) {
            reasonError = "Add a reason when you mark a deal lost."
            return
        }

        // Set before launching, so a second tap returns at the `moving` check instead of sending
        // twice.
        moving = true
        moveError = null
        viewModelScope.launch {
            try {
                val response = api.moveStage(
                    id = id,
                    stageId = target,
                    lostReason = if (stage.isLost) lostReason.trim() else null,
                )
                // Closed only on success. On failure the sheet stays open to show the error.
                moveOpen = false
                send(
                    UiEvent.Message(
                        when {
                            // If the deal already sat in "Proposal", the server reports `moved`
                            // false and the text reads "It was already in Proposal."
                            !response.moved -> "It was already in ${response.data.stage.name}."
                            response.data.stage.isWon -> "Marked won."
                            response.data.stage.isLost -> "Marked lost."
                            else -> "Moved to ${response.data.stage.name}."
                        },
                    ),
                )
                app.dataChanged()
            } catch (e: ApiException) {
                val error = e.error
                // A server validation error on `lost_reason` goes to the reason field. Every other
                // error goes to `moveError`.
                val reasonField = (error as? ApiError.Validation)?.fieldError("lost_reason")
                if (reasonField != null) reasonError = reasonField else moveError = error.userMessage
            } finally {
                moving = false
            }
        }
    }

    fun saveActivity() {
        viewModelScope.launch {
            // The message and refresh happen only when `submit` returns true.
            if (activity.submit(api, id, null)) {
                send(UiEvent.Message("Activity logged."))
                app.dataChanged()
            }
        }
    }

    companion object {
        const val MAX_REASON = 200
    }
}
