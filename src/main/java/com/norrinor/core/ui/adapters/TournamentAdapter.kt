/*
 * Shows a fixed list of Tournament items in a RecyclerView, one row each, inflated from
 * tournament_item, with the title in a text view and the image loaded into the logo view by Glide.
 */
package com.norrinor.core.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrinor.core.R
import com.norrinor.core.models.Tournament

class TournamentAdapter(
	private val items: List<Tournament>
) : RecyclerView.Adapter<TournamentAdapter.ViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
		ViewHolder(
			LayoutInflater.from(parent.context)
				.inflate(
					R.layout.tournament_item,
					parent,
					false
				)
		)

	override fun getItemCount(): Int = items.count()

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val ctx = holder.itemView.context
		val item = items[position]
		// Rebinding a recycled row starts a new Glide load into the same ImageView, which replaces
		// the earlier request for that view.
		Glide.with(ctx)
			.load(item.image)
			.into(holder.getContainerView()?.findViewById(R.id.tournament_logo) as ImageView)

		(holder.getContainerView()?.findViewById(R.id.tournament_name) as TextView).text = item.title
	}

	/**
	 * getContainerView returns the row view given here. The casts in onBindViewHolder throw if the
	 * layout lacks either id.
	 */
	class ViewHolder(private val containerView: View): RecyclerView.ViewHolder(containerView) {
		fun getContainerView(): View? {
			return containerView
		}
	}
}
