/*
 * Returns a copy of the receiver as a SpannableStringBuilder, with the first case-insensitive
 * occurrence of textToBold styled bold. When textToBold is empty, blank or not found, the copy
 * carries no span.
 */
package com.norrinor.core.extensions

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import java.util.Locale

fun String.highlightMatch(textToBold: String): SpannableStringBuilder {

    val spannableStringBuilder = SpannableStringBuilder()
    if (textToBold.isNotEmpty()) {
        // Bounds of textToBold without leading and trailing whitespace
        var start = 0
        var end = textToBold.length - 1
        var startFound = false
        // Like trim, this walks start forward past characters with code up to 32, then walks end
        // backward; if every character is whitespace, start passes end and the subsequence is
        // empty.
        while (start <= end) {
            val spaceToRemoveFromStart = textToBold[if (!startFound) start else end].toInt() <= 32
            if (!startFound) { if (!spaceToRemoveFromStart) startFound = true else start++ }
            else { if (!spaceToRemoveFromStart) break else end-- }
        }

        if (textToBold.subSequence(start, end + 1).toString() == "")
            return spannableStringBuilder.append(this)

        val lowerCaseSpannable = this.toLowerCase(Locale.getDefault())
        val lowerCaseText = textToBold.toLowerCase(Locale.getDefault())
        // The search uses the whole lowercased textToBold, not the trimmed bounds; e.g. "Hello
        // World" with "wor" gives startIndex 6 and endIndex 9, bolding "Wor".
        val startIndex = lowerCaseSpannable.indexOf(lowerCaseText, startIndex = 0)
        val endIndex = startIndex + lowerCaseText.length
        if (startIndex < 0 || endIndex < 0) return spannableStringBuilder.append(this)

        if (startIndex >= 0 && endIndex >= 0) {
            spannableStringBuilder.append(this)
            spannableStringBuilder.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex,
                0
            )
        }
        return spannableStringBuilder
    }

    return spannableStringBuilder.append(this)
}
