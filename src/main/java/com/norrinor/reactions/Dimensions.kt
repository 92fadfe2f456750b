package com.norrinor.reactions

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager

/** [dp] in pixels of this device. */
fun getPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

/** This many dp in pixels. */
val Int.px: Int
    @JvmName("dpToPx") get() = getPx(this)

fun getF(v: Int): Float = v.toFloat()

/** The display's size in pixels. */
fun displaySize(context: Context): Point =
        Point().also { (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(it) }

object CommonDimen {
    /** The space around each reaction on the selector board. */
    val SPACING = getPx(8)
}
