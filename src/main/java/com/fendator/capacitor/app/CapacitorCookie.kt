/*
 * Builds the attribute text from one cookie row: name, value and path always, then Expires only
 * for a non-zero time, then the Secure and HttpOnly flags.
 */
package com.fendator.capacitor.app

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// A cookie of the old WebView's store, written as a Set-Cookie value for CookieManager.setCookie.
class CapacitorCookie(
    val name: String,
    val value: String,
    val path: String,
    // Microseconds since 1601-01-01; 0 for a session cookie.
    val expiresUtc: Long,
    val secure: Boolean,
    val httpOnly: Boolean,
) {
    override fun toString() = buildString {
        append("$name=$value; Path=$path")
        if (expiresUtc != 0L) {
            val httpDate = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            httpDate.timeZone = TimeZone.getTimeZone("GMT")
            // Divides microseconds down to milliseconds, then shifts them to the 1970 epoch:
            // 13_537_929_600_000_000 gives 1_893_456_000_000 ms, Tue, 01 Jan 2030 00:00:00 GMT.
            append("; Expires=" + httpDate.format(Date(expiresUtc / 1000 - MILLIS_FROM_1601_TO_1970)))
        }
        if (secure) append("; Secure")
        if (httpOnly) append("; HttpOnly")
    }

    private companion object {
        const val MILLIS_FROM_1601_TO_1970 = 11_644_473_600_000L
    }
}
