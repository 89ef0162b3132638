package net.zenmelor.core.net

/** Exception for a failed request. Carries the classified [error]; its message is the error's user message. */
class ApiException(val error: ApiError, cause: Throwable? = null) : Exception(error.userMessage, cause)
