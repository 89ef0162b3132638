package net.zenmelor.core.crm

import kotlinx.serialization.Serializable

/** A row of the pipeline. */
@Serializable
data class Deal(
    val id: Long,
    val title: String,
    val value: Money,
    val stage: Stage,
    val company: IdName?,
    val owner: OwnerRef?,
)
