/*
 * Serializable record of one named group of tasks with a count.
 */
package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

@Serializable
data class TaskGroup(
    val key: String,
    val label: String,
    val count: Int,
    val tasks: List<Task>,
)
