/*
 * Shows a board of reactions over an anchor view, slides and fades it in, follows the finger to
 * pick a reaction, then slides it out when the finger lifts. Assigning state drives the
 * board-height animations, assigning selectedReaction drives each reaction's size and position
 * animations, and onDraw reads the current values on every frame. Touches are ignored while the
 * state is LOCKED, which lasts until the enter animation ends and comes back on release. On
 * release the listener is told of the choice, and the view removes itself from its parent once the
 * exit animation ends.
 */
package com.norrinor.reactions

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import kotlin.properties.Delegates

@SuppressLint("ViewConstructor")
class ReactionSelector(
    context: Context,
    val anchorView: View,
    val reactions: List<Reaction>
) : View(context) {
    val vibratorService = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    val board = Board(context, anchorView, reactions.size)
    val enterAnimation: AnimatorSet
    val outlineShadowProvider: Board.BoardOutline?
    var listener: ReactionSelectorListener? = null

    /**
     * The board is given the new state on every assignment, even an unchanged one, but an
     * animation starts only on a real change; LOCKED starts none, so the board keeps whatever
     * height it has.
     */
    var state by Delegates.observable(State.LOCKED) { _, old, new ->
        board.selectorState = new
        if (old != new) {
            when (new) {
                State.NORMAL -> boardNormalAnim.start()
                State.CHOOSING -> boardChoosingAnim.start()
                else -> {
                }
            }
        }
    }

    enum class State {
        LOCKED,
        NORMAL,
        CHOOSING
    }

    init {
        // Moves the board from its anchorY to its resting y while fading the view in; only when
        // this ends does the state become NORMAL and touches count.
        enterAnimation = AnimatorSet().apply {
            val translationY =
                ObjectAnimator.ofInt(board, "y", board.anchorY, board.y).apply {
                    addUpdateListener { invalidate() }
                }
            val fadeIn = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    alpha = it.animatedValue as Float
                    invalidate()
                }
            }

            interpolator = DecelerateInterpolator(3f)
            duration = Board.ANIM_TRANSLATE_DURATION

            playTogether(translationY, fadeIn)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    state = State.NORMAL
                }

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }

        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        enterAnimation.start()

        // Lays out every reaction from its current state before the first frame is drawn.
        for (reaction in reactions) {
            reaction.x = calculateReactionX(reaction)
        }

        if (Build.VERSION.SDK_INT >= 21) {
            this.elevation = 8f
        }
        outlineShadowProvider =
            if (Build.VERSION.SDK_INT >= 21) {
                board.BoardOutline()
            } else {
                null
            }
    }

    /**
     * The state is set before the target x is worked out, and callers walk the list in order, so
     * each target x already counts the new sizes of the reactions before it.
     */
    fun animateReactionToState(reaction: Reaction, state: Reaction.State) {
        reaction.state = state
        ObjectAnimator.ofPropertyValuesHolder(
            reaction,
            PropertyValuesHolder.ofInt("size", reaction.size, state.size(board, reactions.size)),
            PropertyValuesHolder.ofInt("x", reaction.x, calculateReactionX(reaction))
        ).apply {
            duration = CHOOSE_ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { invalidate() }
            start()
        }
    }

    /**
     * A new animator is built on each read, starting from the board's current height, so an
     * interrupted height change carries on from where it stopped.
     */
    val boardChoosingAnim: ObjectAnimator
        get() =
            ObjectAnimator.ofInt(board, "height", board.height, board.HEIGHT_MINIMIZED).apply {
                duration = CHOOSE_ANIMATION_DURATION
                addUpdateListener { invalidate() }
            }

    val boardNormalAnim: ObjectAnimator
        get() =
            ObjectAnimator.ofInt(board, "height", board.height, board.HEIGHT_NORMAL).apply {
                duration = CHOOSE_ANIMATION_DURATION
                addUpdateListener { invalidate() }
            }

    /**
     * A new, different reaction vibrates for 5 ms, shrinks the board and zooms that reaction while
     * every other one goes MINI; choosing the same one again does nothing. Clearing a non-null
     * selection restores the board and every reaction to NORMAL.
     */
    var selectedReaction: Reaction? by Delegates.observable(null) { _, old, new ->
        if (new != null && new != old) {
            vibratorService.vibrate(5)

            state = State.CHOOSING

            for (reaction in reactions) {
                animateReactionToState(
                    reaction,
                    if (reaction == new) {
                        Reaction.State.ZOOM
                    } else {
                        Reaction.State.MINI
                    }
                )
            }
        }

        if (new == null && old != null) {
            state = State.NORMAL

            for (reaction in reactions) {
                animateReactionToState(reaction, Reaction.State.NORMAL)
            }
        }
    }

    /**
     * Adds SPACING plus the target size of each reaction before this one. With spacing s and every
     * size N, the third reaction lands at board.x + s + 2(s + N). A reaction not in the list keeps
     * its current x.
     */
    fun calculateReactionX(reaction: Reaction): Int {
        var x = board.x + CommonDimen.SPACING

        for (r in reactions) {
            if (r == reaction) {
                return x
            }

            x += (CommonDimen.SPACING + r.state.size(board, reactions.size))
        }

        return reaction.x
    }

    /**
     * Locks first so touches stop counting during the exit, and tells the listener before the exit
     * animation starts.
     */
    fun dismiss() {
        state = State.LOCKED
        listener?.onDismiss()

        val animTranslate =
            ObjectAnimator.ofInt(board, "y", board.y, board.anchorY).apply {
                addUpdateListener { invalidate() }
            }
        val animFade = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                alpha = it.animatedValue as Float
                invalidate()
            }
        }
        AnimatorSet().apply {
            interpolator = DecelerateInterpolator(3f)
            duration = Board.ANIM_TRANSLATE_DURATION
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    (parent as? ViewGroup)?.removeView(this@ReactionSelector)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            playTogether(animTranslate, animFade)
        }.start()
    }

    fun drawReactionInBoard(canvas: Canvas, reaction: Reaction) {
        // The bottom edge stays fixed against the normal board height, whatever the board's
        // animated height, so a reaction that grows extends upward.
        reaction.y = board.y + board.HEIGHT_NORMAL - CommonDimen.SPACING - reaction.size
        val bounds =
            Rect(
                reaction.x,
                reaction.y,
                reaction.x + reaction.size,
                reaction.y + reaction.size
            )
        reaction.drawable.bounds = bounds
        reaction.drawable.draw(canvas)
    }

    fun drawReactionLabels(canvas: Canvas, reaction: Reaction) {
        // Label width is twice the reaction's growth over its normal size, and its height follows
        // from ratioWH; a reaction 10 px over normal gets a 20 px wide label.
        val deltaX =
            (reaction.size.toFloat() - Reaction.State.NORMAL.size().toFloat()) * 2
        val deltaY = deltaX / reaction.ratioWH
        // Alpha rises toward 255 as the reaction nears its zoomed size, and falls as it shrinks back.
        reaction.labelPaint.alpha = reaction.size * 255 / Reaction.State.ZOOM.size()
        // At or below normal size nothing is drawn, though the alpha above is still updated.
        if (deltaX <= 0 || deltaY <= 0) {
            return
        }

        // Centres the label horizontally over the reaction.
        val left =
            reaction.x + reaction.size / 2 - deltaX / 2
        val dst =
            RectF(
                left.toFloat(),
                // 30 is the vertical spacing between the label and the reaction
                reaction.y - deltaY - 30,
                (left + deltaX).toFloat(),
                reaction.y - 30.toFloat()
            )
        canvas.drawBitmap(reaction.labelBitmap, null, dst, reaction.labelPaint)
    }

    override fun onDraw(canvas: Canvas) {
        board.drawBoard(canvas)

        for (reaction in reactions) {
            drawReactionInBoard(canvas, reaction)
            drawReactionLabels(canvas, reaction)
        }

        // The outline provider built in init is assigned on every draw.
        if (Build.VERSION.SDK_INT >= 21) {
            this.outlineProvider = outlineShadowProvider
        }
    }

    /**
     * Raw screen coordinates from the event are compared directly with the board's and reactions'
     * coordinates.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                // A DOWN that is refused here means the view receives nothing more of that
                // gesture.
                if (state == State.LOCKED) {
                    return false
                }

                // Lets the finger drift vertically by the anchor's height plus ANCHOR_SPACING
                // beyond the board, both above and below, without losing the selection.
                val boundaryVertical: Int =
                    Board.ANCHOR_SPACING + anchorView.height

                val boardLeft = board.x + CommonDimen.SPACING.toFloat()
                val boardRight =
                    board.x + board.width - CommonDimen.SPACING.toFloat()
                val inRangeX = boardLeft <= event.rawX && event.rawX <= boardRight

                val boardTop =
                    board.y - boundaryVertical.toFloat()
                val boardBottom =
                    board.y + boundaryVertical + board.height.toFloat()
                val inRangeY = boardTop <= event.rawY && event.rawY <= boardBottom

                // Each reaction's hit range runs half a spacing past each side of its target-state
                // size. Leaving the board's range clears the selection, while a point inside the
                // range that hits no reaction keeps the previous one.
                for (reaction in reactions) {
                    if (inRangeX && inRangeY) {
                        val reactionLeft =
                            reaction.x.toFloat() - CommonDimen.SPACING / 2
                        val reactionRight =
                            reaction.x + reaction.state.size(
                                board,
                                reactions.size
                            ) + CommonDimen.SPACING.toFloat() / 2
                        val reactionLeftBound = reactionLeft <= event.rawX

                        if (reactionLeftBound && event.rawX <= reactionRight) {
                            selectedReaction = reaction
                        }
                    } else {
                        selectedReaction = null
                    }
                }
            }

            // Order matters: dismiss locks and starts the exit, the listener gets the choice, and
            // clearing the selection then resets the reactions to NORMAL.
            MotionEvent.ACTION_UP -> {
                dismiss()
                selectedReaction?.let {
                    listener?.onReactionSelected(it)
                }
                selectedReaction = null
                // Clearing the selection set NORMAL; the exit animation stays locked.
                state = State.LOCKED
            }

            else -> return false
        }

        // Returning true for DOWN keeps the moves and the release of that gesture coming to this
        // view.
        return true
    }

    companion object {
        /**
         * Milliseconds, shared by the board-height and reaction-size animations.
         */
        val CHOOSE_ANIMATION_DURATION: Long = 60
    }
}
