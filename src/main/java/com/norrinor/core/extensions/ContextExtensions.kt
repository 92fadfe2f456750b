package com.norrinor.core.extensions

import android.content.Context

/** A screen at least 600dp wide on its shortest side. */
val Context.isTablet: Boolean
    get() = resources.configuration.smallestScreenWidthDp >= 600

@JvmName("isTabletContext")
fun isTablet(context: Context): Boolean = context.isTablet

/** True when the system's animations are turned off. */
fun Context.isAnimationDisabled(): Boolean =
        android.provider.Settings.Global.getFloat(contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
