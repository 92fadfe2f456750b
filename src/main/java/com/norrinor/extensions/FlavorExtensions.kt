package com.norrinor.extensions

import com.norrinor.forzapescaraleague.BuildConfig

/**
 * True only when built with the "norrinor" flavor. Every other flavor returns false.
 */
fun isMainFlavor(): Boolean = BuildConfig.FLAVOR == "norrinor"

fun isForzaPescaraFlavor(): Boolean = BuildConfig.FLAVOR == "forzapescaraleague"

/**
 * True when the build fixes no organization, so the user follows and chooses organizations.
 */
fun isOrganizationFlavor(): Boolean = com.norrinor.BuildConfig.ORG_ID.toInt() == 0

/**
 * True for the flavors that ship an animated splash logo.
 */
fun hasAnimatedSplash(): Boolean = isForzaPescaraFlavor()
