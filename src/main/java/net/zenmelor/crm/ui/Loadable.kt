/*
 * An immutable load snapshot holding an optional value, loading and refreshing flags, and an
 * optional error, all defaulting to empty.
 */
package net.zenmelor.crm.ui

import net.zenmelor.core.net.ApiError

data class Loadable<T>(
    val value: T? = null,
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val error: ApiError? = null,
)
