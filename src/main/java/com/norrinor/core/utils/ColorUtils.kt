/*
 * Resolves colorPrimary in the context's theme, following references (the true argument), and
 * returns the resolved value's data as a colour int.
 */
package com.norrinor.core.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.ColorInt
import com.norrinor.core.R

object ColorUtils {

    /**
     * The colorPrimary of the context's theme.
     */
    @JvmStatic
    @ColorInt
    fun getPrimaryColor(context: Context): Int =
            TypedValue().also { context.theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data
}
