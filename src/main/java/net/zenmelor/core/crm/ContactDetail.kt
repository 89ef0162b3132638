package net.zenmelor.core.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One contact with its deals, tasks and timeline. */
@Serializable
data class ContactDetail(
    val id: Long,
    val name: String,
    val initials: String,
    val title: String?,
    val company: IdName?,
    val status: String,
    val tags: List<Tag>,
    val phone: String?,
    val email: String?,
    val address: String?,
    val city: String?,
    val owner: OwnerRef?,
    val source: String?,
    val notes: String?,
    val deals: List<ContactDeal>,
    val tasks: List<Task>,
    val timeline: List<TimelineEntry>,
)

/** A deal as listed on a contact: its company, stage and formatted value. */
@Serializable
data class ContactDeal(
    val id: Long,
    val company: String,
    val stage: String,
    @SerialName("stage_name") val stageName: String?,
    val value: String,
)
