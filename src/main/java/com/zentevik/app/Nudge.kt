/*
 * Serializable nudge record whose properties map to snake_case JSON keys through SerialName.
 */
package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only npciRrn has a default (null), so it alone may be missing when decoding.
 */
@Serializable
data class Nudge(
    val id: Long,
    val kind: String,
    @SerialName("npci_rrn") val npciRrn: String? = null,
    val message: String,
    @SerialName("created_at_unix") val createdAtUnix: Long,
)
