/*
 * Models an outcome as either a Success value or a Failure holding an ApiError.
 */
package net.zenmelor.core.net

sealed interface ApiResult<out T> {
    data class Success<out T>(val value: T) : ApiResult<T>
    /**
     * Nothing plus covariant out T lets a Failure stand in for any ApiResult type.
     */
    data class Failure(val error: ApiError) : ApiResult<Nothing>
}
