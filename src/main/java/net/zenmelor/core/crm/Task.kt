/*
 * Holds one task record that kotlinx.serialization converts to and from JSON, binding snake_case
 * keys such as due_on through SerialName.
 */
package net.zenmelor.core.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so under default Json settings every key, even nullable ones, must be
 * present when decoding.
 */
@Serializable
data class Task(
    val id: Long,
    val title: String,
    @SerialName("due_on") val dueOn: String?,
    val priority: String,
    val overdue: Boolean,
    val done: Boolean,
    @SerialName("done_at") val doneAt: String?,
    val owner: OwnerRef?,
    val deal: DealRef?,
    val contact: IdName?,
    @SerialName("created_by") val createdBy: String?,
)
