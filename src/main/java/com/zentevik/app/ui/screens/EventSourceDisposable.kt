/*
 * Cancels the wrapped okhttp EventSource when the Compose disposable effect is disposed, which
 * ends the server-sent event stream when the effect leaves composition.
 */
package com.zentevik.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import okhttp3.sse.EventSource

internal class EventSourceDisposable(private val eventSource: EventSource) : DisposableEffectResult {
  override fun dispose() {
    eventSource.cancel()
  }
}
