/*
 * Serializable summary of one transaction that maps snake_case JSON keys to Kotlin properties;
 * when has_receipt is absent from the input, it decodes as false.
 */
package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecentTxn(
    @SerialName("npci_rrn") val npciRrn: String,
    @SerialName("wallet_id") val walletId: String,
    @SerialName("holder_name") val holderName: String,
    @SerialName("merchant_name") val merchantName: String,
    @SerialName("amount_paise") val amountPaise: Long,
    val mcc: Int,
    val state: String,
    @SerialName("created_at_unix") val createdAtUnix: Long,
    /** Whether a receipt has already been attached to this txn. */
    @SerialName("has_receipt") val hasReceipt: Boolean = false,
)
