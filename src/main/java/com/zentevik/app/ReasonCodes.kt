/*
 * Maps reason codes to the title and body text shown to the user, covering approval, declines, a
 * scanner lock and asynchronous UPI outcomes. The text lives in a private map whose keys match the
 * fifteen entries of ALL exactly, so every listed code resolves to its own copy. Callers go
 * through forCode, which returns the mapped DeclineCopy or builds a new fallback that embeds the
 * raw code. hasExplicitCopy reports which of the two a code would get. Matching is exact string
 * equality, so a code that differs only in case or whitespace gets the fallback.
 */
package com.zentevik.app

/**
 * Client-side reason-code -> copy map — the single source of the copy shown for a code,
 * both the ALLOW confirmation and the DECLINE reason. Every code not listed falls back
 * to a generic message (see [forCode]).
 */
object ReasonCodes {

    /**
     * The full set of known reason codes. A code not in it still gets the generic
     * fallback via [forCode].
     */
    val ALL: List<String> = listOf(
        "ALLOW",
        "DECLINE_INSUFFICIENT_POOL",
        "DECLINE_WALLET_LIMIT",
        "DECLINE_SUBWALLET_CAP",
        "DECLINE_MCC_BLOCKED",
        "DECLINE_TIME_WINDOW",
        "DECLINE_GEO",
        "DECLINE_P2P_BLOCKED",
        "DECLINE_WALLET_FROZEN",
        "DECLINE_POLICY_UNRESOLVED",
        "DECLINE_KYC_CAP",
        "SCANNER_LOCKED_POOL_ZERO",
        "PENDING_UPI_DEFERRED",
        "FAILED_UPI_REJECTED",
        "REVERSED_AUTO",
    )

    /**
     * Private, so callers read copy only through forCode and hasExplicitCopy. Nothing ties its
     * keys to ALL, so a code added only to ALL would quietly get the generic text. Titles are
     * short headings and bodies are full sentences. ALLOW is the entry that confirms success,
     * while the others describe a stop, a pause or a pending, failed or reversed payment.
     */
    private val COPY: Map<String, DeclineCopy> = mapOf(
        "ALLOW" to DeclineCopy(
            title = "Approved",
            body = "Policy check passed. Continue in your bank app to confirm the payment.",
        ),
        "DECLINE_INSUFFICIENT_POOL" to DeclineCopy(
            title = "Company balance too low",
            body = "Your company's payment pool doesn't have enough balance for this right now. Try again shortly, or contact your admin.",
        ),
        "DECLINE_WALLET_LIMIT" to DeclineCopy(
            title = "Over what's available to you",
            body = "This amount is more than what's currently available to you. Try a smaller amount, or ask your admin for a top-up.",
        ),
        "DECLINE_SUBWALLET_CAP" to DeclineCopy(
            title = "Category limit reached",
            body = "You've used up what's available for this spend category right now.",
        ),
        "DECLINE_MCC_BLOCKED" to DeclineCopy(
            title = "Not an approved merchant type",
            body = "This merchant isn't on your company's approved list for this kind of spend.",
        ),
        "DECLINE_TIME_WINDOW" to DeclineCopy(
            title = "Outside your allowed hours",
            body = "Company payments aren't allowed at this time of day. Try again during your approved hours.",
        ),
        "DECLINE_GEO" to DeclineCopy(
            title = "Outside your allowed area",
            body = "This payment's location is outside where your company allows spend.",
        ),
        "DECLINE_P2P_BLOCKED" to DeclineCopy(
            title = "Personal payments aren't allowed",
            body = "That looks like a personal payment address, not a merchant. Company spend only works at merchant QR codes.",
        ),
        "DECLINE_WALLET_FROZEN" to DeclineCopy(
            title = "Account paused",
            body = "Your account is paused right now. Contact your admin to have it resumed.",
        ),
        "DECLINE_POLICY_UNRESOLVED" to DeclineCopy(
            title = "Can't verify this right now",
            body = "We couldn't confirm your spend policy just now, so nothing was charged. Please try again in a moment.",
        ),
        "DECLINE_KYC_CAP" to DeclineCopy(
            title = "Verification limit reached",
            body = "You've reached the spend limit for your current verification level.",
        ),
        // The company's pool is empty, so scanning is paused for everyone at once.
        "SCANNER_LOCKED_POOL_ZERO" to DeclineCopy(
            title = "Scanning is paused",
            body = "Your company's payment pool is empty right now, so scanning is paused for everyone.",
        ),
        // Asynchronous UPI outcomes.
        "PENDING_UPI_DEFERRED" to DeclineCopy(
            title = "Payment pending",
            body = "Your bank is still processing this payment. We'll update this as soon as it settles.",
        ),
        "FAILED_UPI_REJECTED" to DeclineCopy(
            title = "Payment failed",
            body = "Your bank couldn't complete this payment. Any hold on your balance has been released — nothing was spent.",
        ),
        "REVERSED_AUTO" to DeclineCopy(
            title = "Payment reversed",
            body = "This pending payment wasn't confirmed in time and was automatically reversed. Nothing was spent.",
        ),
    )

    /**
     * This is an exact key check against the private map. forCode never returns null, so this
     * check is the only way to tell a mapped code from the fallback. For example, every entry of
     * ALL gives true. An unlisted code such as DECLINE_FOO gives false, and forCode("DECLINE_FOO")
     * returns the title "Payment couldn't proceed" with a body naming code DECLINE_FOO.
     */
    fun hasExplicitCopy(code: String): Boolean = COPY.containsKey(code)

    /**
     * The code's copy, or a generic fallback naming the exact unmapped code returned.
     */
    fun forCode(code: String): DeclineCopy =
        COPY[code] ?: DeclineCopy(
            title = "Payment couldn't proceed",
            body = "This payment was stopped (code: $code). Please try again.",
        )
}
