/*
 * Renders a horizontal row of reaction icons, each followed by its count, and animates changes
 * that are made one step at a time. The `reactions` map is the only state. Assigning a new map
 * redraws without animation. `increment` and `decrement` edit the map in place, attach
 * `transition`, and redraw, so additions and removals animate. `drawSummary` rebuilds every child
 * from the map on each call and then detaches the transition again, so only the counter methods
 * ever animate.
 */
package com.norrinor.reactions

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import kotlin.properties.Delegates

class ReactionSummary : LinearLayout {

    /**
     * Only reassigning the property fires this observer. Changing entries of the current map in
     * place does not redraw, which is why the counter methods call `drawSummary` themselves.
     */
    var reactions: MutableMap<Reaction, Int> by Delegates.observable(hashMapOf()) { prop, old, new ->
        layoutTransition = null
        drawSummary()
    }

    /**
     * Each constructor configures this the same way: 150 ms appear and disappear, CHANGING
     * enabled, an overshoot when neighbours shift apart and a sharp deceleration when they close
     * up. It is attached only around counter updates.
     */
    val transition = LayoutTransition()

    constructor(context: Context) : super(context) {
        transition.apply {
            setDuration(LayoutTransition.APPEARING, 150)
            setDuration(LayoutTransition.DISAPPEARING, 150)
            setAnimateParentHierarchy(true)
            enableTransitionType(LayoutTransition.CHANGING)
            setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
            setInterpolator(LayoutTransition.CHANGE_APPEARING, OvershootInterpolator())
            setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, DecelerateInterpolator(5f))
        }
        this.orientation = HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        transition.apply {
            setDuration(LayoutTransition.APPEARING, 150)
            setDuration(LayoutTransition.DISAPPEARING, 150)
            setAnimateParentHierarchy(true)
            enableTransitionType(LayoutTransition.CHANGING)
            setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
            setInterpolator(LayoutTransition.CHANGE_APPEARING, OvershootInterpolator())
            setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, DecelerateInterpolator(5f))
        }
        this.orientation = HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        transition.apply {
            setDuration(LayoutTransition.APPEARING, 150)
            setDuration(LayoutTransition.DISAPPEARING, 150)
            setAnimateParentHierarchy(true)
            enableTransitionType(LayoutTransition.CHANGING)
            setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
            setInterpolator(LayoutTransition.CHANGE_APPEARING, OvershootInterpolator())
            setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, DecelerateInterpolator(5f))
        }
        this.orientation = HORIZONTAL
    }

    internal fun drawSummary() {
        // Every call rebuilds the whole row, so the child views always match the map, in the map's
        // iteration order.
        removeAllViews()

        reactions.forEach {
            val reaction = it.key
            val amount = it.value
            // A zero count draws nothing, so a reaction decremented to 0 drops out of the row.
            if (amount == 0) return@forEach

            AppCompatImageView(context).run {
                scaleX = 0.8f
                scaleY = 0.8f

                // This sets the row's gravity, not the icon's, so icons and counts line up on one
                // vertical centre.
                this@ReactionSummary.gravity = Gravity.CENTER_VERTICAL
                scaleType = ImageView.ScaleType.FIT_CENTER
                setImageResource(reaction.imageResource)

                layoutParams = LinearLayout.LayoutParams(24.px, 24.px).apply {
                    setMargins(0, 4.px, 2.px, 4.px)
                }
                this
            }.run(this::addView)

            AppCompatTextView(context).apply {
                setTextColor(ContextCompat.getColor(this.context, R.color.summaryTextColor))
                gravity = Gravity.CENTER_VERTICAL
                text = amount.toString()
                layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, 4.px, 8.px, 4.px)
                }
            }.run(this::addView)
        }
        // Detaching the transition here means a later map assignment or layout change does not
        // animate until the next increment or decrement.
        layoutTransition = null
    }

    fun decrement(reaction: Reaction) {
        layoutTransition = transition
        // getOrPut inserts 0 for an unseen reaction, and the clamp keeps the count at 0.
        // Decrementing an absent reaction therefore stores 0 and draws nothing.
        reactions[reaction] = Math.max(0, reactions.getOrPut(reaction, { 0 }) - 1)
        drawSummary()
    }

    fun increment(reaction: Reaction) {
        layoutTransition = transition
        // An unseen reaction starts at 0, so its first increment stores 1 and adds its icon and
        // count to the row.
        reactions[reaction] = reactions.getOrPut(reaction, { 0 }) + 1
        drawSummary()
    }

}
