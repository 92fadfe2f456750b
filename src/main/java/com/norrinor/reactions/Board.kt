/*
 * Positions and paints the rounded background board that holds the reaction icons above an anchor
 * view. At construction it reads the anchor's window position and puts the board's left edge at
 * the anchor, or shifts it left to stay DISPLAY_BORDER_MARGIN inside the display. It also prepares
 * a fill paint and a pre-Lollipop shadow paint. drawBoard and BoardOutline both take the vertical
 * bounds from the live anchorY and the current height. The bottom edge therefore stays
 * ANCHOR_SPACING above the anchor while width and height change between normal and minimized
 * sizes.
 */
package com.norrinor.reactions

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import androidx.core.content.ContextCompat

class Board constructor(val context: Context,
                        internal val anchorView: View,
                        numberOfVisibleReactions: Int) {

    val paint: Paint
    val paintShadow: Paint

    /**
     * Fits n reactions at normal size plus n+1 gaps: with 6 reactions of size s and spacing p, the
     * width is 6s + 7p and the normal height is s + 2p.
     */
    val HEIGHT_NORMAL = Reaction.State.NORMAL.size() + CommonDimen.SPACING * 2
    val WIDTH = Reaction.State.NORMAL.size() * numberOfVisibleReactions + CommonDimen.SPACING * (numberOfVisibleReactions + 1)

    var x: Int // left
    var y: Int // top
    var height: Int = HEIGHT_NORMAL
    var width: Int = WIDTH
    // computed from the current width, so it must come after it
    val HEIGHT_MINIMIZED = Reaction.State.MINI.size(this, numberOfVisibleReactions) + CommonDimen.SPACING * 2
    var selectorState: ReactionSelector.State = ReactionSelector.State.NORMAL

    init {

        val anchorLeft = anchorX
        val displayX = displaySize(context).x

        // set x for the board
        x = if (displayX >= anchorLeft + width + DISPLAY_BORDER_MARGIN) {
            // set board from anchor as left top
            anchorLeft
        } else {
            // set board from anchor as right top
            var anchorRight = anchorLeft + width
            // Worked case: display 1080, anchor left 900, width 400 and margin 48 do not fit
            // because 1348 > 1080. The overflow of 220 is taken off together with the margin,
            // giving x = 632 and a right edge 48 short of the display edge.
            anchorRight = anchorRight - displaySize(context).x
            anchorLeft - anchorRight - DISPLAY_BORDER_MARGIN
        }

        // set y for the board over the anchor
        y = anchorY - ANCHOR_SPACING - height

        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, R.color.board)
        // Gray shadow with radius 4, shifted 2 down and 0 sideways, drawn with the board fill.
        paint.setShadowLayer(4f, 0f, 2f, Color.GRAY)

        paintShadow = Paint()
        paintShadow.isAntiAlias = true
        paintShadow.style = Paint.Style.FILL
        paintShadow.color = ContextCompat.getColor(context, R.color.boardShadow)
    }

    fun drawBoard(canvas: Canvas) {

        // A corner radius of half the height gives the board fully round ends.
        val radii = height / 2f
        // Before Lollipop there is no outline-based shadow, so a shape 3 pixels larger on every
        // side is painted first in the shadow color, underneath the board.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val offset = 3f

            canvas.drawRoundRect(
                    RectF(getF(x) - offset, getF(anchorY) - ANCHOR_SPACING - height - offset, getF(x) + width + offset, getF(anchorY) - ANCHOR_SPACING + offset),
                    radii, radii, paintShadow)
        }

        if (DEBUG)
            showDebugLines(canvas)

        canvas.drawRoundRect(
                RectF(getF(x), getF(anchorY) - ANCHOR_SPACING - height, getF(x) + width, getF(anchorY) - ANCHOR_SPACING),
                radii, radii, paint
        )
    }

    /**
     * This class is for API 21+
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    inner class BoardOutline : ViewOutlineProvider() {

        override fun getOutline(view: View, outline: Outline) {

            // Uses the same bounds and radius as the shape drawn in drawBoard, so the view's
            // outline shadow matches the painted board.
            outline.setRoundRect(x, anchorY - ANCHOR_SPACING - height, x + width, anchorY - ANCHOR_SPACING, height / 2f)
        }
    }

    val anchorX: Int
        get() {

            val anchorCoordinates = intArrayOf(0, 0)
            // getLocationInWindow writes x then y into the array; each read queries the view
            // again, so the value follows the anchor if it moves.
            this.anchorView.getLocationInWindow(anchorCoordinates)
            return anchorCoordinates[0]
        }

    val anchorY: Int
        get() {

            val anchorCoordinates = intArrayOf(0, 0)
            this.anchorView.getLocationInWindow(anchorCoordinates)
            // Index 1 holds the y coordinate from the same window-position query.
            return anchorCoordinates[1]
        }

    /**
     * Debug lines
     * Draw red lines through the board position and green lines through the anchor position.
     */
    internal fun showDebugLines(canvas: Canvas) {

        canvas.drawLine(getF(x), 0f, getF(x), displaySize(context).y.toFloat(), Paint().also {
            it.strokeWidth = 2f
            it.color = Color.RED
        }) //vert
        canvas.drawLine(0f, getF(y), displaySize(context).x.toFloat(), getF(y), Paint().also {
            it.strokeWidth = 2f
            it.color = Color.RED
        }) //horiz

        canvas.drawLine(getF(anchorX), 0f, getF(anchorX), displaySize(context).y.toFloat(), Paint().also {
            it.strokeWidth = 2f
            it.color = Color.GREEN
        }) //vert
        canvas.drawLine(0f, getF(anchorY), displaySize(context).x.toFloat(), getF(anchorY), Paint().also {
            it.strokeWidth = 2f
            it.color = Color.GREEN
        }) //horiz
    }

    companion object {

        /**
         * When true, drawBoard also draws the red and green guide lines.
         */
        val DEBUG = false

        /**
         * Gap between the board's bottom edge and the anchor's top, used by drawBoard,
         * BoardOutline and the initial y.
         */
        val ANCHOR_SPACING = getPx(32)
        val DISPLAY_BORDER_MARGIN = getPx(16)
        val ANIM_TRANSLATE_DURATION = 300L
    }
}
