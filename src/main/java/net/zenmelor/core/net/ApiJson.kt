package net.zenmelor.core.net

import kotlinx.serialization.json.Json

/**
 * The two shared [Json] configurations.
 *
 * [lenient] ignores unknown keys, omits explicit nulls, coerces input values and encodes defaults.
 *
 * [strict] fails on unknown keys, writes explicit nulls and does not coerce input values.
 */
object ApiJson {
    /** Default decoder/encoder for request-response calls. */
    val lenient: Json = Json {
        // Lets error bodies and responses with extra fields still decode; coerceInputValues
        // replaces nulls or unknown enum values with defaults.
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
        encodeDefaults = true
    }

    /** Strict decoder. Fails on unknown keys. */
    val strict: Json = Json {
        // A payload with a field the model does not declare throws instead of being dropped.
        ignoreUnknownKeys = false
        explicitNulls = true
        coerceInputValues = false
    }
}
