package com.zentevik.app

/**
 * Failure from the backend. Carries the status code so callers can branch on it.
 */
class ApiException(val code: Int, message: String) : Exception(message)
