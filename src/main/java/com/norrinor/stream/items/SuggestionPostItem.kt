/*
 * Binds a suggestion post to an item_suggestion_post row, choosing icon, title and description by
 * the entity's type. FlexibleAdapter inflates the layout from getLayoutRes, wraps it with
 * createViewHolder and fills it in bindViewHolder. Equality and hashing depend on model only.
 */
package com.norrinor.stream.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.SuggestionPost
import com.norrinor.core.models.SuggestionTypes
import com.norrinor.stream.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * Holds no state besides model, so what a bind shows depends only on the model's type and the
 * row's context.
 */
class SuggestionPostItem(val model: SuggestionPost) :
    AbstractFlexibleItem<SuggestionPostItem.ViewHolder>() {

    override fun getLayoutRes(): Int {
        return R.layout.item_suggestion_post
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any?>?
    ) {
        val context = holder.itemView.context
        // FOLLOW_TOURNAMENT and COMPLETE_PLAYER_PROFILE each load a bundled drawable with a 500 ms
        // cross-fade and take title and description from string resources. Any other type leaves
        // icon, title and description as they were. payloads are ignored, so every call does the
        // full bind.
        when (model.entity.type) {
            SuggestionTypes.FOLLOW_TOURNAMENT -> {
                val tournamentImage =
                    Glide.with(context).load(R.drawable.suggestion_tournament)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                tournamentImage.into(holder.containerView.findViewById<ImageView>(R.id.suggestion_icon))
                holder.containerView.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.suggestion_follow_tournament_title)
                holder.containerView.findViewById<TextView>(R.id.description).text =
                    context.getString(R.string.suggestion_follow_tournament_text)
            }
            SuggestionTypes.COMPLETE_PLAYER_PROFILE -> {
                val userImage = Glide.with(context).load(R.drawable.suggestion_profile)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                userImage.into(holder.containerView.findViewById<ImageView>(R.id.suggestion_icon))
                holder.containerView.findViewById<TextView>(R.id.title).text =
                    context.getString(R.string.suggestion_complete_profile_title)
                holder.containerView.findViewById<TextView>(R.id.description).text =
                    context.getString(R.string.suggestion_complete_profile_text)
            }
            else -> {
            }
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * containerView is kept so binding can look up child views by id. The adapter parameter
     * accepts a FlexibleAdapter of any IFlexible item type.
     */
    class ViewHolder(val containerView: View, adapter: FlexibleAdapter<out IFlexible<*>>) :
        FlexibleViewHolder(containerView, adapter)

    /**
     * Same class and equal model make two items equal; hashCode returns the model's hash so equal
     * items also hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as SuggestionPostItem

        if (model != other.model) return false

        return true
    }

    override fun hashCode(): Int {
        return model.hashCode()
    }

    override fun toString(): String {
        return "SuggestionPostItem(model=$model)"
    }
}
