/*
 * Maps a JSON object of three required strings to properties, two read from snake_case keys.
 */
package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InitiateResponse(
    @SerialName("npci_rrn") val npciRrn: String,
    val state: String,
    @SerialName("sheet_url") val sheetUrl: String,
)
