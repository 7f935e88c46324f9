/*
 * Serializable record of a receipt id, its NPCI RRN and a SHA-256 value, mapped from snake_case
 * JSON keys.
 */
package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceiptAttachResponse(
    @SerialName("receipt_id") val receiptId: String,
    @SerialName("npci_rrn") val npciRrn: String,
    val sha256: String,
)
