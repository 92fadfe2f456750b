/*
 * A horizontal button that shows one reaction's icon and name, in color when clicked and in grey
 * otherwise. Touches drive a spring that shrinks the view while it is pressed. Releasing within
 * 300 ms reports a click to buttonListener, while holding longer vibrates and adds a
 * ReactionSelector to the window's root view. Later move and up events are passed on to that
 * selector. Callers set the button up through init, and onClick toggles clicked and updates the
 * optional summary's counts.
 */
package com.norrinor.reactions

import android.app.Activity
import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringConfig
import com.facebook.rebound.SpringSystem

class ReactionButton : LinearLayout {

    /**
     * Setting a non-null reaction copies its image and name string into the inflated views;
     * setting null leaves the views as they were.
     */
    var reaction: Reaction? = null
        set(reaction) {
            field = reaction
            reaction?.run {
                findViewById<SquareImageView>(R.id.reaction_icon).setImageResource(imageResource)
                findViewById<TextView>(R.id.reaction_name).text = context.getString(nameResource)
            }
        }

    /**
     * The setter restyles the child views on every assignment, so the layout must already be
     * inflated; when clicked is true but reaction is null, the views keep their current look.
     */
    var clicked = false
        set(clicked) {
            field = clicked
            if (clicked) {
                reaction?.run {
                    findViewById<ImageView>(R.id.reaction_icon).clearColorFilter()
                    findViewById<TextView>(R.id.reaction_name).setTextColor(color)
                }
            } else {
                // Unselected state shows the icon in grayscale
                findViewById<ImageView>(R.id.reaction_icon).colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0F) })
                findViewById<TextView>(R.id.reaction_name).setTextColor(ContextCompat.getColor(context, R.color.summaryTextColor))
            }
        }

    internal var buttonListener: ReactionButtonListener? = null
    /**
     * Each new selector receives the stored selectorListener when it is assigned, so init must run
     * before a long press if the selector is to get it.
     */
    internal var selector: ReactionSelector? = null
        set(value) {
            value?.listener = selectorListener
            field = value
        }

    private var selectorListener: ReactionSelectorListener? = null
    private val spring: Spring = SpringSystem.create().createSpring()
    internal var summary: ReactionSummary? = null
    /**
     * Stays null in the layout editor, where no system service is looked up.
     */
    private val vibratorService: Vibrator? = if (isInEditMode) null else context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    /**
     * These are the reactions the selector offers on a long press; the default is
     * Reaction.Facebook's full set.
     */
    var reactions: List<Reaction> = Reaction.Facebook(context).all

    constructor(context: Context) : super(context) {
        // The spring value runs from 0 to 0.5, and the listener maps it to a scale of 1 - 0.5 *
        // value, so a full press shows the view at 0.75 size.
        spring.springConfig = SpringConfig(800.0, 20.0)
        spring.addListener(object : SimpleSpringListener() {
            override fun onSpringUpdate(spring: Spring?) {
                if (spring != null) {
                    scaleX = (1 - 0.5F * spring.currentValue.toFloat())
                    scaleY = (1 - 0.5F * spring.currentValue.toFloat())
                }
            }
        })
        // Inflation runs in every constructor, so the property setters can find the child views.
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        spring.springConfig = SpringConfig(800.0, 20.0)
        spring.addListener(object : SimpleSpringListener() {
            override fun onSpringUpdate(spring: Spring?) {
                if (spring != null) {
                    scaleX = (1 - 0.5F * spring.currentValue.toFloat())
                    scaleY = (1 - 0.5F * spring.currentValue.toFloat())
                }
            }
        })
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        spring.springConfig = SpringConfig(800.0, 20.0)
        spring.addListener(object : SimpleSpringListener() {
            override fun onSpringUpdate(spring: Spring?) {
                if (spring != null) {
                    scaleX = (1 - 0.5F * spring.currentValue.toFloat())
                    scaleY = (1 - 0.5F * spring.currentValue.toFloat())
                }
            }
        })

        initView()
    }

    fun init(reaction: Reaction, clicked: Boolean = false, buttonListener: ReactionButtonListener? = null, summary: ReactionSummary? = null, selectorListener: ReactionSelectorListener? = null) {
        this.reaction = reaction
        this.clicked = clicked
        this.buttonListener = buttonListener
        this.summary = summary
        this.selectorListener = selectorListener
    }

    /**
     * Flips clicked and, when a reaction is set, increments its count in summary on select or
     * decrements it on deselect.
     */
    fun onClick() {

        clicked = !clicked
        if (reaction != null) {
            if (clicked)
                summary?.increment(reaction ?: return)
            else
                summary?.decrement(reaction ?: return)
        }
    }

    private fun initView() {
        isSaveEnabled = true
        isFocusable = true
        isClickable = true
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.reaction_button, this, true)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stops parents such as scrolling containers from taking the gesture while the
                // finger is down, so move events keep arriving here.
                requestDisallowInterceptTouchEvent(true)
                spring.endValue = 0.5
                // If the finger is still down after 300 ms, longPressed runs and opens the
                // selector.
                handler.postDelayed(longPressed, 300)
            }
            MotionEvent.ACTION_MOVE -> {
                selector?.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP -> {
                requestDisallowInterceptTouchEvent(false)

                // A short press counts as a click; a long press opens the selector
                if (event.eventTime - event.downTime < 300)
                    reaction?.let { buttonListener?.onReactionClicked(it, !clicked) }
                spring.endValue = 0.0
                // Cancels a pending long press, so a short tap does not open the selector.
                handler.removeCallbacks(longPressed)
                // Passes the release on to the selector, if one was opened.
                selector?.onTouchEvent(event)
            }
            // Restores the size and drops the pending long press without reporting a click.
            MotionEvent.ACTION_CANCEL -> {
                spring.endValue = 0.0
                handler.removeCallbacks(longPressed)
            }
            else -> return false
        }
        return true
    }

    private fun addReactionSelectorToParent() {

        // Requires the context to be an Activity; the selector goes into the top of the window's
        // view tree so it can draw over the rest of the layout.
        val contentView = (context as Activity).window.decorView.findViewById<View>(android.R.id.content).rootView as ViewGroup

        selector = ReactionSelector(context, this@ReactionButton, reactions)
        selector?.tag = "REACTION_SELECTOR"


        // Removes any selector left from an earlier long press, found by its tag, so only one is
        // attached at a time.
        if (contentView.findViewWithTag<View>("REACTION_SELECTOR") != null)
            contentView.removeView(contentView.findViewWithTag("REACTION_SELECTOR"))

        contentView.addView(selector)
    }


    private val longPressed = Runnable {
        val vibratorService = this@ReactionButton.vibratorService
        if (vibratorService != null && vibratorService.hasVibrator()) {
            // A 20 ms buzz confirms the long press; it is skipped on devices without a vibrator.
            vibratorService.vibrate(20)
        }
        addReactionSelectorToParent()

    }

}
