/*
 * A base listener whose default click handling toggles the given button; onReactionChanged does
 * nothing.
 */
package com.norrinor.reactions

abstract class ReactionButtonListener(val reactionButton: ReactionButton) {
    open fun onReactionClicked(reaction: Reaction, clicked: Boolean) {
        reactionButton.onClick()
    }

    open fun onReactionChanged(reaction: Reaction) {

    }
}
