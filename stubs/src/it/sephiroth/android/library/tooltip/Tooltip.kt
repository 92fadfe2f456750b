// Stand-in for the sephiroth target-tooltip library (not served here): a text bubble placed over the
// activity's window next to its anchor view, closed by a touch, that tells its callback when it is
// shown, closed or hidden, or when its anchor is not on screen.
package it.sephiroth.android.library.tooltip

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Builds a text bubble that show() adds to the activity's window beside its anchor, or reports as
 * failed when the anchor or window is missing; a touch or the closeAfterMs timer closes it,
 * telling the callback before removing it.
 */
object Tooltip {

    enum class Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    class ClosePolicy private constructor(val inside: Boolean, val outside: Boolean) {
        companion object {
            @JvmField val TOUCH_ANYWHERE_CONSUME = ClosePolicy(true, true)
        }
    }

    class AnimationBuilder {
        companion object {
            @JvmField val DEFAULT = AnimationBuilder()
        }
    }

    interface Callback {
        fun onTooltipClose(view: TooltipView, fromUser: Boolean, containsTouch: Boolean)
        fun onTooltipFailed(view: TooltipView)
        fun onTooltipShown(view: TooltipView)
        fun onTooltipHidden(view: TooltipView)
    }

    interface TooltipView {
        fun show()
        fun hide()
    }

    class Builder {
        internal var anchor: View? = null
        internal var gravity = Gravity.BOTTOM
        internal var closePolicy = ClosePolicy.TOUCH_ANYWHERE_CONSUME
        internal var closeAfterMs = 0L
        internal var text: CharSequence = ""
        internal var styleId = 0
        internal var callback: Callback? = null

        fun anchor(view: View, gravity: Gravity) = apply { anchor = view; this.gravity = gravity }
        fun closePolicy(policy: ClosePolicy, milliseconds: Long) = apply { closePolicy = policy; closeAfterMs = milliseconds }
        /**
         * withArrow, withOverlay, fitToScreen and floatingAnimation change nothing in this stub,
         * while the library uses them to draw an arrow, dim behind the bubble, keep it on screen
         * and make it float.
         */
        fun withArrow(value: Boolean) = this
        fun withOverlay(value: Boolean) = this
        fun fitToScreen(value: Boolean) = this
        fun text(text: CharSequence) = apply { this.text = text }
        fun withStyleId(styleId: Int) = apply { this.styleId = styleId }
        fun floatingAnimation(animation: AnimationBuilder) = this
        fun withCallback(callback: Callback) = apply { this.callback = callback }
        fun build() = this
    }

    @JvmStatic
    fun make(context: Context, builder: Builder): TooltipView = BubbleView(context, builder)

    private class BubbleView(context: Context, private val builder: Builder) : TextView(context), TooltipView {
        init {
            text = builder.text
            if (builder.styleId != 0) setTextAppearance(builder.styleId)
            setBackgroundColor(0xEE263238.toInt())
            setPadding(24, 16, 24, 16)
        }

        override fun show() {
            val anchor = builder.anchor
            val root = (context as? Activity)?.window?.decorView as? ViewGroup
            if (anchor == null || root == null || !anchor.isShown) {
                builder.callback?.onTooltipFailed(this)
                return
            }
            val rect = Rect().also { anchor.getGlobalVisibleRect(it) }
            root.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            x = rect.left.toFloat()
            // Only TOP changes the placement here: LEFT, RIGHT and CENTER put the bubble under the
            // anchor's left edge, as BOTTOM does, unlike the library, which places it on the named
            // side.
            y = (if (builder.gravity == Gravity.TOP) rect.top - anchor.height else rect.bottom).toFloat()
            builder.callback?.onTooltipShown(this)
            if (builder.closeAfterMs > 0) postDelayed({ close(false) }, builder.closeAfterMs)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP && builder.closePolicy.inside) close(true)
            return true
        }

        private fun close(fromUser: Boolean) {
            if (parent == null) return
            builder.callback?.onTooltipClose(this, fromUser, true)
            hide()
        }

        override fun hide() {
            (parent as? ViewGroup)?.removeView(this) ?: return
            builder.callback?.onTooltipHidden(this)
        }
    }
}
