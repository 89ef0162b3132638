package net.zenmelor.core.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One deal with its tags, tasks and timeline. */
@Serializable
data class DealDetail(
    val id: Long,
    val title: String,
    val value: Money,
    val stage: Stage,
    val company: IdName?,
    val contact: IdName?,
    val owner: OwnerRef?,
    @SerialName("close_on") val closeOn: String?,
    @SerialName("lost_reason") val lostReason: String?,
    val tags: List<Tag>,
    val tasks: List<Task>,
    val timeline: List<TimelineEntry>,
)
