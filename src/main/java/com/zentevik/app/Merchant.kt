package com.zentevik.app

import kotlinx.serialization.Serializable

/** Merchant entry: UPI address, display name and merchant category code. */
@Serializable
data class Merchant(val vpa: String, val name: String, val mcc: Int)
