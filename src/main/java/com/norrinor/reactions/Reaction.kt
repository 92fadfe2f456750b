/*
 * Models one reaction: its id, name and icon resources, color, position, size and animation state.
 * The constructor loads the icon drawable and renders the name through the title_view layout into
 * a fixed-size bitmap, so the label can later be drawn without a view. State supplies the icon
 * size for each mode. MINI's size comes from the board width, so that one zoomed icon and the
 * minimized rest fill it. Equality, hashing and toString use only the id.
 */
package com.norrinor.reactions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources

class Reaction constructor(
        context: Context,
        val id: String,
        @StringRes val nameResource: Int,
        @DrawableRes val imageResource: Int,
        @ColorInt val color: Int
) {

    var x: Int = 0
    var y: Int = 0
    var size: Int

    /**
     * The !! throws when the drawable resource cannot be loaded.
     */
    val drawable: Drawable = AppCompatResources.getDrawable(context, imageResource)!!

    val labelPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    val labelBitmap: Bitmap
    val ratioWH: Float

    var state = State.NORMAL

    enum class State {

        NORMAL {

            override fun size(board: Board?, numberOfReactions: Int?): Int = getPx(18 + 17)
        },
        MINI {

            override fun size(board: Board?, numberOfReactions: Int?): Int {
                if (board != null && numberOfReactions != null) {
                    // The width left after n+1 gaps and one ZOOM icon is split across the other
                    // n-1 icons. For example, width 600, spacing 10, six reactions and zoom 140
                    // give (600 - 70 - 140) / 5 = 78. Without a board or a count the size is 0.
                    return (board.width - (CommonDimen.SPACING * (numberOfReactions + 1)) - ZOOM.size()) / (numberOfReactions - 1)
                }
                return 0
            }
        },
        ZOOM {

            override fun size(board: Board?, numberOfReactions: Int?): Int = NORMAL.size() * 2
        };

        /**
         * The defaults let NORMAL and ZOOM be asked for a size with no arguments; only MINI reads
         * them.
         */
        abstract fun size(board: Board? = null, numberOfReactions: Int? = null): Int
    }

    override fun equals(other: Any?): Boolean {

        if (other is Reaction) {
            // Two instances with the same id are equal even if their resources or color differ,
            // consistent with hashCode.
            return this.id == other.id
        }
        return false
    }

    override fun hashCode(): Int {

        return this.id.hashCode()
    }

    override fun toString(): String {
        return this.id
    }

    init {
        // render the title label into a bitmap
        val mLabel = LayoutInflater.from(context).inflate(R.layout.title_view, null) as TextView
        mLabel.text = context.getString(nameResource)
        mLabel.paint.isAntiAlias = true

        // The bitmap size comes from fixed dimension resources, not from the text, and layout(0,
        // 0, w, h) forces those bounds without measuring; ratioWH keeps that aspect for scaling.
        val w = context.resources.getDimension(R.dimen.width_title).toInt()
        val h = context.resources.getDimension(R.dimen.height_title).toInt()
        labelBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        ratioWH = w.toFloat() / h

        mLabel.layout(0, 0, w, h)
        mLabel.draw(Canvas(labelBitmap))

        // size is a plain field, so later changes to state do not update it by themselves.
        size = state.size()
    }

    /**
     * Builds six reactions in a fixed order, each with its own id string, which is what equality
     * compares.
     */
    class Facebook(context: Context) {

        val like: Reaction = Reaction(context, "Like", R.string.like, R.drawable.like, Color.rgb(74, 138, 242))
        val love: Reaction = Reaction(context, "Love", R.string.love, R.drawable.love, Color.rgb(238, 59, 84))
        val haha: Reaction = Reaction(context, "Haha", R.string.happy, R.drawable.haha, Color.rgb(252, 214, 97))
        val wow: Reaction = Reaction(context, "Wow", R.string.wow, R.drawable.wow, Color.rgb(252, 214, 97))
        val sad: Reaction = Reaction(context, "Sigh", R.string.sad, R.drawable.cry, Color.rgb(252, 214, 97))
        val angry: Reaction = Reaction(context, "Grr", R.string.angry, R.drawable.angry, Color.rgb(245, 94, 87))

        val all = listOf<Reaction>(like, love, haha, wow, sad, angry)
    }
}
