package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

/** A row of the contacts list. */
@Serializable
data class Contact(
    val id: Long,
    val name: String,
    val initials: String,
    val company: IdName?,
    val status: String,
    val tags: List<Tag>,
)
