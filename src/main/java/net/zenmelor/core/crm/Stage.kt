package net.zenmelor.core.crm

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A pipeline stage. `kind` is `open`, `won`, or `lost`.
 */
@Serializable
data class Stage(
    val id: Long,
    val name: String,
    val kind: String,
    val probability: Int,
    val sort: Int,

    // Optional; absent from the payload unless provided.
    @SerialName("deals_count") val dealsCount: Int? = null,
    @SerialName("deals_value") val dealsValue: Money? = null,
) {
    /**
     * Exact, case-sensitive match; a kind outside the three constants leaves all three flags
     * false.
     */
    val isOpen: Boolean get() = kind == KIND_OPEN
    val isWon: Boolean get() = kind == KIND_WON
    val isLost: Boolean get() = kind == KIND_LOST

    /**
     * Values compared against the serialized `kind` string.
     */
    companion object {
        const val KIND_OPEN = "open"
        const val KIND_WON = "won"
        const val KIND_LOST = "lost"
    }
}
