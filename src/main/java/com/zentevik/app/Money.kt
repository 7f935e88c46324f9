package com.zentevik.app

import java.math.BigDecimal
import java.math.RoundingMode

private const val PAISE_PER_RUPEE = 100L

/** Render integer paise as `₹` with Indian digit grouping: `₹12,34,567.89`. No floats touch money. */
fun fmtPaise(paise: Long): String {
    val negative = paise < 0
    // Negating Long.MIN_VALUE overflows back to itself, so that single input still renders oddly;
    // all other values take the absolute path.
    val magnitude = if (negative) -paise else paise
    val whole = magnitude / PAISE_PER_RUPEE
    // Pads to two digits so 5 paise prints as ".05", never ".5".
    val frac = (magnitude % PAISE_PER_RUPEE).toString().padStart(2, '0')
    val sign = if (negative) "-₹" else "₹"
    return sign + groupIndian(whole.toString()) + "." + frac
}

private fun groupIndian(digits: String): String {
    if (digits.length <= 3) return digits
    val last3 = digits.takeLast(3)
    var rest = digits.dropLast(3)
    val groups = ArrayDeque<String>()
    // After the last three digits Indian grouping goes by twos: "1234567" → "12" + "34" + "567" →
    // "12,34,567".
    while (rest.length > 2) {
        groups.addFirst(rest.takeLast(2))
        rest = rest.dropLast(2)
    }
    groups.addFirst(rest)
    return groups.joinToString(",") + "," + last3
}

/**
 * Parse user-entered rupees → integer paise. Never uses Double for the value we
 * keep: "50", "50.5", "50.05" → exact paise, rounded HALF_UP only at the 2dp.
 * Returns null unless strictly positive.
 */
fun rupeesToPaise(text: String): Long? {
    val s = text.trim()
    if (s.isEmpty()) return null
    val bd = s.toBigDecimalOrNull() ?: return null
    if (bd <= BigDecimal.ZERO) return null
    return runCatching {
        // Overflow beyond Long throws from longValueExact and turns into null, same as any other
        // rejected input.
        bd.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact()
    }.getOrNull()?.takeIf { it > 0 }
}
