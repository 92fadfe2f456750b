/*
 * Builds the list of reactions once, from the injected config, when the helper is constructed, and
 * then answers lookups by id. It also converts reaction count maps between string ids and Reaction
 * objects for callers that store ids.
 */
package com.norrinor.core.utils

import android.content.Context
import android.graphics.Color
import com.norrinor.core.CommonConfig
import com.norrinor.core.di.CommonInjector
import com.norrinor.reactions.Reaction
import javax.inject.Inject

class ReactionsHelper {

    @Inject lateinit var context: Context
    @Inject lateinit var commonConfig: CommonConfig

    val reactions: List<Reaction>

    init {
        // Injection must run first, because the lateinit fields are read just below.
        CommonInjector.getComponent().inject(this)

        val reactionConfigs = commonConfig.reactionConfigs
        reactions = reactionConfigs.map {
            // getIdentifier returns 0 when no resource matches the name, so a bad label or icon
            // name gives a Reaction holding id 0 instead of failing.
            val contentId = context.resources.getIdentifier(it.value.label, "string", context.packageName)
            val imageId = context.resources.getIdentifier(it.value.icon, "drawable", context.packageName)
            // parseColor throws on a colour string it cannot read, which makes the constructor
            // fail.
            val color = Color.parseColor(it.value.color)
            Reaction(context, it.key, contentId, imageId, color)
        }
    }

    fun findReaction(id: String): Reaction? {
        reactions.forEach {
            if (id == it.id) return it
        }

        return null
    }
    fun findReactionOrDefault(id: String): Reaction = findReaction(id) ?: getDefaultReaction()

    /**
     * This throws when the config has no reactions.
     */
    fun getDefaultReaction(): Reaction = reactions[0]

    fun toReactionCounts(reactionSummary: Map<String, Int>): Map<Reaction, Int> {

        val mutableMap = mutableMapOf<Reaction, Int>()
        reactionSummary.entries.forEach {
            val (id, value) = it
            // Ids with no configured reaction are dropped; for example {"like": 3, "unknown": 2}
            // yields only the like entry.
            val reaction = reactions.firstOrNull { reaction -> reaction.id == id } ?: return@forEach
            mutableMap.put(reaction, value)
        }

        return mutableMap
    }

    fun toIdCounts(reactionSummary: Map<Reaction, Int>): Map<String, Int> {
        val mutableMap = mutableMapOf<String, Int>()
        reactionSummary.entries.forEach {
            val (reaction, value) = it
            // If two Reactions share an id, the one seen last overwrites the earlier count.
            mutableMap.put(reaction.id, value)
        }

        return mutableMap
    }
}
