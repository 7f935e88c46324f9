/*
 * Serialized body carrying a base64 receipt image, its MIME type and NPCI RRN.
 */
package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ReceiptAttachRequest(
    @SerialName("npci_rrn") val npciRrn: String,
    @SerialName("image_base64") val imageBase64: String,
    val mime: String,
)
