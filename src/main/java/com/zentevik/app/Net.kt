/*
 * Wraps the backend HTTP API as suspend functions. Requests are built through the get, post and
 * delete helpers, which all pass through applyAuth, so the bearer header reflects
 * SessionStore.token at build time. Each public call serialises its request DTO to JSON and hands
 * the built request to run. run executes it off the main thread, turns a non-2xx status into
 * ApiException and otherwise decodes the body with the caller's lambda.
 */
package com.zentevik.app

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Thin HTTP client for the backend. Every money value round-trips as integer paise (Long).
 */
object Net {
    /** The JVM system property `zentevik.api` points the client at another backend. */
    private fun base(): String = System.getProperty("zentevik.api", "https://api.example")

    /**
     * ignoreUnknownKeys lets responses carry extra fields without failing to decode, but missing
     * required fields still throw.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val JSON_MEDIA = "application/json".toMediaType()

    /**
     * The whole call is capped at 20 seconds, including connecting and reading. A timeout comes
     * out of execute as an IOException, not an ApiException.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * base() is read on every request, so changing the system property redirects later calls
     * without a restart.
     */
    private fun get(path: String): Request.Builder = applyAuth(Request.Builder().url(base() + path))

    private fun post(path: String, jsonBody: String): Request.Builder = applyAuth(
        Request.Builder().url(base() + path)
            .post(jsonBody.toRequestBody(JSON_MEDIA)),
    )

    private fun delete(path: String): Request.Builder = applyAuth(
        Request.Builder().url(base() + path).delete(),
    )

    /** Once logged in, every request carries the session bearer automatically. */
    private fun applyAuth(builder: Request.Builder): Request.Builder =
        builder.also { b -> SessionStore.token?.let { b.addHeader("Authorization", "Bearer $it") } }

    /**
     * The blocking execute is moved to Dispatchers.IO. use closes the response even when decode or
     * the error path throws.
     */
    private suspend fun <T> run(request: Request, decode: (String) -> T): T =
        withContext(Dispatchers.IO) {
            client.newCall(request).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) {
                    // The error body is parsed as ErrorResponse. If the body is empty or not that
                    // shape, the message falls back to the generic one, e.g. "Request failed (HTTP
                    // 503)".
                    val msg = runCatching {
                        json.decodeFromString(ErrorResponse.serializer(), text).error
                    }.getOrNull() ?: "Request failed (HTTP ${resp.code})"
                    throw ApiException(resp.code, msg)
                }
                // Any decoding exception from the caller's lambda propagates unchanged to the
                // caller.
                decode(text)
            }
        }

    suspend fun loginHolder(walletId: String, appPasscode: String): LoginResponse =
        run(post("/v1/auth/login", json.encodeToString(LoginHolderRequest.serializer(), LoginHolderRequest(walletId = walletId, appPasscode = appPasscode))).build()) {
            json.decodeFromString(LoginResponse.serializer(), it)
        }

    suspend fun walletView(walletId: String): WalletView =
        run(get("/v1/wallet/$walletId").build()) { json.decodeFromString(WalletView.serializer(), it) }

    suspend fun recentForHolder(): List<RecentTxn> =
        run(get("/v1/ledger/recent").build()) { json.decodeFromString(ListSerializer(RecentTxn.serializer()), it) }

    suspend fun nudgesUnread(): List<Nudge> =
        run(get("/v1/nudges").build()) { json.decodeFromString(ListSerializer(Nudge.serializer()), it) }

    /** Merchant directory (`GET /v1/directory`). */
    suspend fun directory(): DirectoryResponse =
        run(get("/v1/directory").build()) { json.decodeFromString(DirectoryResponse.serializer(), it) }

    /**
     * The amount goes out as integer paise alongside the client-generated idempotency UUID.
     * initiate takes a clientIdemUuid parameter of the same form.
     */
    suspend fun preflight(clientIdemUuid: String, walletId: String, amountPaise: Long, mcc: Int, payeeVpa: String): PreflightResponse =
        run(post("/v1/preflight/evaluate", json.encodeToString(PreflightRequest.serializer(), PreflightRequest(clientIdemUuid, walletId, amountPaise, mcc, payeeVpa))).build()) {
            json.decodeFromString(PreflightResponse.serializer(), it)
        }

    suspend fun initiate(clientIdemUuid: String, allowToken: String): InitiateResponse =
        run(post("/v1/pay/initiate", json.encodeToString(InitiateRequest.serializer(), InitiateRequest(clientIdemUuid, allowToken))).build()) {
            json.decodeFromString(InitiateResponse.serializer(), it)
        }

    suspend fun attachReceipt(npciRrn: String, imageBase64: String, mime: String): ReceiptAttachResponse =
        run(post("/v1/receipts", json.encodeToString(ReceiptAttachRequest.serializer(), ReceiptAttachRequest(npciRrn, imageBase64, mime))).build()) {
            json.decodeFromString(ReceiptAttachResponse.serializer(), it)
        }

    /** End the server session. */
    suspend fun logout() {
        // The response body is discarded, but a non-2xx status still throws ApiException.
        run(delete("/v1/auth/session").build()) { Unit }
    }
}
