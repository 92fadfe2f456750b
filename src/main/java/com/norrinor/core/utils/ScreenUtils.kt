package com.norrinor.core.utils

import android.content.res.Resources

object ScreenUtils {

    /** [dp] in pixels at the display's density. */
    @JvmStatic
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
