package net.zenmelor.crm.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows one-time [UiEvent]s through a [Messenger]: plain messages as they are, and a completed
 * task with an undo action.
 */
internal class EventCollector(private val messenger: Messenger, private val vm: CrmViewModel) : FlowCollector<UiEvent> {
    override suspend fun emit(e: UiEvent) {
        when (e) {
            is UiEvent.Message -> messenger.show(e.text)
            // Undo marks the task as not done again.
            is UiEvent.TaskDone -> messenger.show("Task done.", action = "Undo") {
                // Undo sends the same task back with done set to false through the view model that
                // produced the event.
                vm.toggleTask(e.task, done = false)
            }
        }
    }
}
