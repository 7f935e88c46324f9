/*
 * Reads a key as text, giving null when it is absent, JSON null, an object or an array.
 */
@file:JvmName("SseClientKt")

package com.zentevik.app

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

fun JsonObject.strOrNull(key: String): String? =
    (this[key] as? JsonPrimitive)?.contentOrNull
