package com.zentevik.app

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────────────────────────────────────
// Scanner / preflight
// ─────────────────────────────────────────────────────────────────────────────

@Serializable
data class PreflightResponse(
    val code: String,
    @SerialName("checks_run") val checksRun: List<String> = emptyList(),
    @SerialName("policy_generation") val policyGeneration: Long? = null,
    @SerialName("allow_token") val allowToken: String? = null,
)
