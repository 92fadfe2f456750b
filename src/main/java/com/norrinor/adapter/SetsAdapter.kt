/*
 * Fills RecyclerView rows with one set's scores per row, inflating item_set for each row.
 * onBindViewHolder writes the two main scores, then bindScores and bindTieBreaks each pass a pair
 * of TextViews to highlightWinner. That method resets the pair and marks the higher value in
 * accent colour and bold. Tie-break views are hidden when their value is negative, so a row shows
 * tie-break numbers only for sets that carry them.
 */
package com.norrinor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norrinor.R as NorrinorR
import com.norrinor.forzapescaraleague.R
import com.norrinor.`object`.Set

class SetsAdapter(private val sets: List<Set>) :
    RecyclerView.Adapter<SetsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun getAccentColor(context: Context): Int {
        return ContextCompat.getColor(context, R.color.apptheme)
    }

    private fun getDefaultTextColor(context: Context): Int {
        return ContextCompat.getColor(context, R.color.black_background)
    }

    /**
     * Resetting first matters because rows are recycled: without it, bold accent text from a
     * previously bound set would stay on the view. Equal values leave both views plain, so 6–6
     * highlights neither.
     */
    private fun highlightWinner(
        context: Context,
        viewA: TextView,
        viewB: TextView,
        scoreA: Int,
        scoreB: Int
    ) {
        // Reset both to default
        listOf(viewA, viewB).forEach {
            it.setTextColor(getDefaultTextColor(context))
            it.setTypeface(android.graphics.Typeface.create(it.typeface, android.graphics.Typeface.NORMAL))
        }

        when {
            scoreA > scoreB -> {
                viewA.setTextColor(getAccentColor(context))
                viewA.setTypeface(viewA.typeface, android.graphics.Typeface.BOLD)
            }
            scoreB > scoreA -> {
                viewB.setTextColor(getAccentColor(context))
                viewB.setTypeface(viewB.typeface, android.graphics.Typeface.BOLD)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_set, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val set = sets[position]

        // Match scores
        holder.itemView.findViewById<TextView>(NorrinorR.id.scoreATextView).text = set.scoreA.toString()
        holder.itemView.findViewById<TextView>(NorrinorR.id.scoreBTextView).text = set.scoreB.toString()
        bindScores(holder, set)

        // TieBreaks
        bindTieBreaks(holder, set)
    }

    private fun bindScores(holder: ViewHolder, set: Set) {
        val context = holder.itemView.context
        val scoreA = holder.itemView.findViewById<TextView>(NorrinorR.id.scoreATextView)
        val scoreB = holder.itemView.findViewById<TextView>(NorrinorR.id.scoreBTextView)
        highlightWinner(context, scoreA, scoreB, set.scoreA, set.scoreB)
    }

    /**
     * A value of -1 or lower means that side has no tie-break. Such a view is set to GONE rather
     * than INVISIBLE, so it takes no space in the row.
     */
    private fun bindTieBreaks(holder: ViewHolder, set: Set) {
        val tiePairs = mapOf(
            holder.itemView.findViewById<TextView>(NorrinorR.id.tieBreakATextView) to set.tieBreakA,
            holder.itemView.findViewById<TextView>(NorrinorR.id.tieBreakBTextView) to set.tieBreakB
        )

        tiePairs.forEach { (view, score) ->
            if (score > -1) {
                view.visibility = View.VISIBLE
                view.text = score.toString()
                view.setTextColor(getDefaultTextColor(holder.itemView.context))
            } else {
                view.visibility = View.GONE
            }
        }

        // Highlight the tie-break winner
        val context = holder.itemView.context
        // This runs even when the views are hidden. With tieBreakA 7 and tieBreakB 5, view A turns
        // bold accent. With both at -1 the values are equal and nothing is highlighted.
        highlightWinner(
            context,
            holder.itemView.findViewById(NorrinorR.id.tieBreakATextView),
            holder.itemView.findViewById(NorrinorR.id.tieBreakBTextView),
            set.tieBreakA,
            set.tieBreakB
        )
    }

    /**
     * There is one row per set in the list given to the constructor, which is only read by
     * position here.
     */
    override fun getItemCount(): Int = sets.size
}
