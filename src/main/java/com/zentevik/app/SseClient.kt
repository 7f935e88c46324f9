package com.zentevik.app

import java.util.concurrent.TimeUnit

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

/**
 * Live feed client. Opens an OkHttp EventSource; each server-pushed
 * event carries a JSON object.
 */
object SseClient {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .retryOnConnectionFailure(true)
        .build()

    private val factory = EventSources.createFactory(client)
    private val json = Json { ignoreUnknownKeys = true }

    /** The session token is passed as a query parameter; unparsable events are dropped. */
    fun connect(
        onEvent: (JsonObject) -> Unit,
        onFailure: ((Throwable?) -> Unit)? = null,
    ): EventSource {
        // With no session, the request still goes out with an empty access_token value. The JVM
        // system property `zentevik.feed` points the client at another feed.
        val token = SessionStore.token.orEmpty()
        val feed = System.getProperty("zentevik.feed", "https://feed-service.example")
        val request = Request.Builder()
            .url("$feed/v1/feed?access_token=$token")
            .build()
        val listener = object : EventSourceListener() {
            override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                // A payload that is not a JSON object, such as an array or malformed text, is
                // dropped without a callback.
                val obj = runCatching { json.parseToJsonElement(data).jsonObject }.getOrNull() ?: return
                onEvent(obj)
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                // The throwable may be null, for example when the server answers with a
                // non-success response.
                onFailure?.invoke(t)
            }
        }
        return factory.newEventSource(request, listener)
    }
}
