package com.norrinor.core.extensions

import android.content.Context

/** A screen at least 600dp wide on its shortest side. */
val Context.isTablet: Boolean
    get() = resources.configuration.smallestScreenWidthDp >= 600

@JvmName("isTabletContext")
fun isTablet(context: Context): Boolean = context.isTablet
