/*
 * Default selection handler that moves a reaction button's summary count to the newly chosen
 * reaction and forgets the selector after dismissal.
 */
package com.norrinor.reactions

abstract class ReactionSelectorListener(val reactionButton: ReactionButton? = null) {
    open fun onReactionSelected(reaction: Reaction) {
        reactionButton?.let {
            // The old reaction is decremented only if it was clicked, so counts never drop for an
            // unclicked button.
            if (it.reaction != null && it.clicked) {
                it.summary?.decrement(it.reaction!!)
            }
            it.summary?.increment(reaction)

            it.reaction = reaction
            it.clicked = true

            reactionButton.buttonListener?.onReactionChanged(reaction)
        }
    }

    open fun onDismiss() {
        reactionButton?.selector = null
    }
}
