package com.norrinor.core.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object StringUtils {

    /**
     * A server date ("yyyy-MM-dd HH:mm:ss", or only its day part) in the user's medium date format; any other text
     * is returned as it is.
     */
    @JvmStatic
    fun formatDate(date: String): String {
        val parsed = try {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)
        } catch (e: ParseException) {
            return date
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(parsed)
    }
}
