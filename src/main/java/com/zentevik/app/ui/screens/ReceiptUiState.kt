/*
 * States of attaching a receipt: idle, attaching, attached, or failed with a message.
 */
package com.zentevik.app.ui.screens

internal sealed interface ReceiptUiState {
    data object Idle : ReceiptUiState
    data object Attaching : ReceiptUiState
    data object Attached : ReceiptUiState
    data class Error(val message: String) : ReceiptUiState
}
