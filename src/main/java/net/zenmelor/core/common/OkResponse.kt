package net.zenmelor.core.common

import kotlinx.serialization.Serializable

/** `{ "ok": true }`. */
@Serializable
data class OkResponse(val ok: Boolean = true)
