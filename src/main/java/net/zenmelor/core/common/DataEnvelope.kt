package net.zenmelor.core.common

import kotlinx.serialization.Serializable

/** A single record wrapped as `{ "data": ... }`. */
@Serializable
data class DataEnvelope<T>(val data: T)
