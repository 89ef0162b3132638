package net.zenmelor.core.ui

import net.zenmelor.core.net.ApiError

/** View state a screen renders from: loading, content, empty or an error. */
sealed interface UiState<out T> {
    data object Loading : UiState<Nothing>
    data class Content<T>(val value: T) : UiState<T>
    data object Empty : UiState<Nothing>
    data class Error(val error: ApiError) : UiState<Nothing> {
        /**
         * Delegates to the error so screens render one user-facing text.
         */
        val message: String get() = error.userMessage
    }
}

/**
 * Yields the value only for Content; Loading, Empty and Error all give null.
 */
val <T> UiState<T>.valueOrNull: T? get() = (this as? UiState.Content)?.value
