package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A holder's wallet as `GET /v1/wallet/{id}` returns it; the amount is whole paise. */
@Serializable
data class WalletView(
    @SerialName("wallet_id") val walletId: String,
    @SerialName("available_paise") val availablePaise: Long,
)
