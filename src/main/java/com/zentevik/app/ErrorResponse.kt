/*
 * Holds an optional error string; JSON lacking the field decodes to null.
 */
package com.zentevik.app

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorResponse(val error: String? = null)
