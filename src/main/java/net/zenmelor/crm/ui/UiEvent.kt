package net.zenmelor.crm.ui

import net.zenmelor.core.crm.Task

/** A one-off event for the UI. */
sealed interface UiEvent {
    /**
     * Carries text already meant for display.
     */
    data class Message(val text: String) : UiEvent

    data class TaskDone(val task: Task) : UiEvent
}
