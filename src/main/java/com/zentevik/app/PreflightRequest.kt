/*
 * Serializable preflight request record whose properties map to snake_case JSON keys through
 * SerialName.
 */
package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Internal, so visible only within its module; no property has a default, so every key must be
 * present to decode.
 */
@Serializable
internal data class PreflightRequest(
    @SerialName("client_idem_uuid") val clientIdemUuid: String,
    @SerialName("wallet_id") val walletId: String,
    @SerialName("amount_paise") val amountPaise: Long,
    val mcc: Int,
    @SerialName("payee_vpa") val payeeVpa: String,
)
