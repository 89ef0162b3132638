package net.zenmelor.core.common

import kotlinx.serialization.Serializable

/** One page of a list: `{ "data": [...], "meta": {...} }`. */
@Serializable
data class Page<T>(
    val data: List<T>,
    val meta: PageMeta,
)
