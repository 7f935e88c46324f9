/*
 * Serializes two required strings as JSON, writing each under the snake_case key named beside it.
 */
package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class InitiateRequest(
    @SerialName("client_idem_uuid") val clientIdemUuid: String,
    @SerialName("allow_token") val allowToken: String,
)
