/*
 * Serializable holder login body; kind defaults to "holder", and other fields use snake_case JSON
 * names.
 */
package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginHolderRequest(
    val kind: String = "holder",
    @SerialName("wallet_id") val walletId: String,
    @SerialName("app_passcode") val appPasscode: String,
)
