/*
 * Connects a feed item's reaction button, reaction selector and optional share button to shared
 * click handling. Every reaction change, click and selection first checks that the user is logged
 * in and has the reactions permission, and otherwise sends the user to login instead. Accepted
 * changes are reported to the adapter's listener and the optional listener, then written back into
 * reactionInfo as the chosen id and id-keyed counts, so the model matches what the button shows.
 */
package com.norrinor.core.utils.socialbar

import android.util.Log
import android.view.View
import android.widget.Button
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.di.Navigator
import com.norrinor.core.models.ReactionInfo
import com.norrinor.core.models.User
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.ReactionsHelper
import com.norrinor.reactions.Reaction
import com.norrinor.reactions.ReactionButton
import com.norrinor.reactions.ReactionButtonListener
import com.norrinor.reactions.ReactionSelectorListener
import com.norrinor.reactions.ReactionSummary
import javax.inject.Inject

class SocialBarUtils {

    @Inject lateinit var navigator: Navigator
    @Inject lateinit var appState: AppState

    init {
        // The injected navigator and appState are used by every handler below, so injection has to
        // happen at construction.
        CommonInjector.getComponent().inject(this)
    }

    interface ReactionSelectedListener {
        fun onReactionSelected(reaction: Reaction?)
    }

    fun bindReactions(
            position: Int? = null,
            feedbackAdapter: SocialbarFlexibleAdapter<*>? = null,
            shareButton: Button? = null,
            reactionButton: ReactionButton,
            reactionSummary: ReactionSummary,
            reactionInfo: ReactionInfo,
            listener: ReactionSelectedListener? = null) {
        // A new helper per bind re-reads the reaction config each time.
        val reactionsHelper = ReactionsHelper()

        if (shareButton != null) {
            // Share clicks do nothing unless both a position and an adapter were passed.
            shareButton. setOnClickListener { handleShareClick(position, feedbackAdapter, it) }
        }

        // With no stored id, the empty string matches nothing, so the button starts on the first
        // configured reaction.
        val selectedReaction = reactionsHelper.findReactionOrDefault(reactionInfo.reactionId ?: "")
        val reactions = reactionInfo.reactionCounts
        // When the model has no counts, the summary keeps whatever reactions it already held.
        if (reactions != null)
            reactionSummary.reactions = reactionsHelper.toReactionCounts(reactions).toMutableMap()

        // Setup reaction button
        reactionButton.init(
                selectedReaction,
                reactionInfo.isReacted,
                object : ReactionButtonListener(reactionButton) {
                    override fun onReactionChanged(reaction: Reaction) {
                        if (isReactionsAllowed()) {
                            // Counts are copied into reactionInfo only after the super call and
                            // the listeners have run, reading whatever reactionSummary holds by
                            // then.
                            super.onReactionChanged(reaction)
                            position?.let { feedbackAdapter?.reactionClickListener?.onReactionClick(it, reaction)  }
                            listener?.onReactionSelected(reaction)
                            reactionInfo.reactionId = reaction?.id
                            reactionInfo.reactionCounts = reactionsHelper.toIdCounts(reactionSummary.reactions)
                        } else {
                            showLoginRequired()
                        }
                    }

                    override fun onReactionClicked(reaction: Reaction, reverse: Boolean) {
                        if (isReactionsAllowed()) {
                            super.onReactionClicked(reaction, reverse)
                            // reverse decides what is reported: true passes the clicked reaction
                            // on, false passes null, and the stored reactionId becomes null too.
                            position?.let { feedbackAdapter?.reactionClickListener?.onReactionClick(it, if (reverse) reaction else null)  }
                            listener?.onReactionSelected(if (reverse) reaction else null)
                            reactionInfo.reactionId = if (reverse) reaction.id else null
                            reactionInfo.reactionCounts = reactionsHelper.toIdCounts(reactionSummary.reactions)
                        } else {
                            showLoginRequired()
                        }

                    }
                },
                reactionSummary,
                object : ReactionSelectorListener(reactionButton) {
                    override fun onReactionSelected(reaction: Reaction) {
                        // The selector is gated the same way, but it does not update reactionInfo.
                        if (isReactionsAllowed()) {
                            super.onReactionSelected(reaction)
                        } else {
                            showLoginRequired()
                        }
                    }
                },
        )

        // The reaction list is assigned after init, so init runs before the button receives the
        // configured reactions.
        reactionButton.reactions = reactionsHelper.reactions
    }

    private fun handleShareClick(position: Int?, feedbackAdapter: SocialbarFlexibleAdapter<*>?, view: View) {
        if (position == null || feedbackAdapter == null) return
        feedbackAdapter.shareClickListener?.onShareClick(position)
    }

    private fun showLoginRequired() {
        Log.d("Reactions", "Login REQUIRED")
        navigator.navigateToLogin()
    }

    /**
     * Both login and the reactions permission are needed; failing either one routes to the login
     * screen.
     */
    fun isReactionsAllowed() = appState.isLoggedIn() && appState.hasPermission(User.UserPermissions.REACTIONS)
}
