package com.norrinor.extensions

import com.norrinor.forzapescaraleague.BuildConfig

/**
 * True only when built with the "norrinor" flavor. Every other flavor returns false.
 */
fun isMainFlavor(): Boolean = BuildConfig.FLAVOR == "norrinor"
