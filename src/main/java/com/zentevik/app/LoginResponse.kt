/*
 * Serializable login reply with token, role and display name; entity_id and wallet_id become null
 * when absent from JSON.
 */
package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val token: String,
    val role: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("entity_id") val entityId: String? = null,
    @SerialName("wallet_id") val walletId: String? = null,
)
