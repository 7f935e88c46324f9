package com.zentevik.app

/** Top-level screens. */
sealed interface Screen {
    data object Login : Screen
    data object Home : Screen
    data object Pay : Screen
    /**
     * The amount is held in paise as a Long, so 12345 means 123.45 rupees with no fractional
     * rounding.
     */
    data class AwaitApproval(val npciRrn: String, val merchantName: String, val amountPaise: Long) : Screen
    data class ResultSuccess(val npciRrn: String, val merchantName: String, val amountPaise: Long) : Screen
    data class ResultFailure(val merchantName: String, val amountPaise: Long) : Screen
    data class Decline(val code: String) : Screen
}
