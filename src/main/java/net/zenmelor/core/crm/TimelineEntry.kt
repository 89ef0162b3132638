package net.zenmelor.core.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One timeline entry. */
@Serializable
data class TimelineEntry(
    val id: Long,
    val type: String,
    @SerialName("type_label") val typeLabel: String,
    val body: String?,
    val staff: IdName?,
    val deal: DealRef?,
    val contact: IdName?,
    @SerialName("happened_at") val happenedAt: String,
)
