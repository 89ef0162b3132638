/*
 * Serializable wrapper holding a scope's task groups.
 */
package net.zenmelor.core.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The openCount field is serialized under the name open_count.
 */
@Serializable
data class TaskGroups(
    val scope: String,
    @SerialName("open_count") val openCount: Int,
    val groups: List<TaskGroup>,
)
