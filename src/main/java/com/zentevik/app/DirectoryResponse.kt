/*
 * Serializable directory reply with snake_case JSON keys; a missing merchants field decodes as an
 * empty list.
 */
package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DirectoryResponse(
    @SerialName("entity_id") val entityId: String,
    @SerialName("entity_name") val entityName: String,
    val merchants: List<Merchant> = emptyList(),
)
