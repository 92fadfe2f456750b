// Stand-in for the MorphingButton library (not served here): a Button that takes the new size, colour, corner radius and
// text or icon at once, without the animation.
package com.dd.morphingbutton

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.Button

open class MorphingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle) :
        Button(context, attrs, defStyleAttr) {

    /**
     * Applies every value at once and never reads duration, while the library's morph animates
     * from the button's current look to these values over duration milliseconds.
     */
    fun morph(params: Params) {
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), shape(params.colorPressed, params.cornerRadius))
            addState(intArrayOf(), shape(params.color, params.cornerRadius))
        }
        layoutParams = layoutParams?.apply {
            width = params.width
            height = params.height
        }
        text = params.text ?: ""
        setCompoundDrawablesWithIntrinsicBounds(params.icon, 0, 0, 0)
    }

    private fun shape(color: Int, radius: Int) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius.toFloat()
    }

    class Params private constructor() {
        var duration = 0
        var cornerRadius = 0
        var width = 0
        var height = 0
        var color = 0
        var colorPressed = 0
        var icon = 0
        var text: String? = null

        fun duration(duration: Int) = apply { this.duration = duration }
        fun cornerRadius(cornerRadius: Int) = apply { this.cornerRadius = cornerRadius }
        fun width(width: Int) = apply { this.width = width }
        fun height(height: Int) = apply { this.height = height }
        fun color(color: Int) = apply { this.color = color }
        fun colorPressed(colorPressed: Int) = apply { this.colorPressed = colorPressed }
        fun icon(icon: Int) = apply { this.icon = icon }
        fun text(text: String) = apply { this.text = text }

        companion object {
            @JvmStatic
            fun create() = Params()
        }
    }
}
