package com.norrinor.core.utils.socialbar

import com.norrinor.reactions.Reaction
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * A FlexibleAdapter whose items carry a social bar: [listeners] may also take the bar's reaction and share clicks.
 */
open class SocialbarFlexibleAdapter<T : IFlexible<*>>(items: List<T>?, listeners: Any?) : FlexibleAdapter<T>(items, listeners) {

    interface RWReactionClickListener {
        /** [reaction] is null when the user removed the reaction on the item at [position]. */
        fun onReactionClick(position: Int, reaction: Reaction?)
    }

    interface RWSocialbarShareClickListener {
        fun onShareClick(position: Int)
    }

    var reactionClickListener: RWReactionClickListener? = listeners as? RWReactionClickListener
    var shareClickListener: RWSocialbarShareClickListener? = listeners as? RWSocialbarShareClickListener
}
