// Stand-in for PhotoView (not served here): an ImageView that a pinch zooms between 1x and 3x, and a double
// tap zooms in to 3x or back to 1x.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private val pinch = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean = true.also { zoom(scaleX * detector.scaleFactor) }
    })

    private val taps = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean = true.also { zoom(if (scaleX > 1f) 1f else 3f) }
    })

    private fun zoom(scale: Float) {
        scaleX = scale.coerceIn(1f, 3f)
        scaleY = scaleX
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        pinch.onTouchEvent(event)
        taps.onTouchEvent(event)
        return true
    }
}
