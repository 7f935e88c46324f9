package com.zentevik.app

/** Top-level screens. Tiny sealed-class nav, without a navigation library. */
sealed interface Screen {
    data object Login : Screen
    data object Home : Screen
    data object Pay : Screen
    /**
     * Merchant and amount are carried along so both result screens can show them. An amountPaise
     * of 12550 is 125.50 rupees.
     *
     * The amount is held in paise as a Long, so 12345 means 123.45 rupees with no fractional
     * rounding.
     */
    data class AwaitApproval(val npciRrn: String, val merchantName: String, val amountPaise: Long) : Screen
    data class ResultSuccess(val npciRrn: String, val merchantName: String, val amountPaise: Long) : Screen
    /**
     * There is no npciRrn here because the failure screen is never given one.
     */
    data class ResultFailure(val merchantName: String, val amountPaise: Long) : Screen
    data class Decline(val code: String) : Screen
}
