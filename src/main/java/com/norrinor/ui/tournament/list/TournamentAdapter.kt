/*
 * Shows a paged list of tournaments plus one trailing row that displays the network state with a
 * retry action whenever that state is not LOADED. The layout id doubles as the view type, so the
 * create and bind methods switch on the values getItemViewType returns. setNetworkState compares
 * whether the extra row existed before and after a change to pick an insert, remove or change
 * notification.
 */
package com.norrinor.ui.tournament.list

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.norrinor.core.models.Tournament
import com.norrinor.core.network.NetworkState
import com.norrinor.core.ui.viewholders.NetworkStateViewHolder
import com.norrinor.forzapescaraleague.R

class TournamentAdapter(
    private val glide: RequestManager,
    private val retryCallback: () -> Unit,
    private val onClickCallback: (tournamentId: Int) -> Unit,
    private val onFollowCallback: (tournamentId: Int, tournamentName: String) -> Unit)
    : PagedListAdapter<Tournament, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    private var networkState: NetworkState? = null

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Tournament>() {
            // Items are matched by full equality, so a tournament whose fields change is removed
            // and reinserted rather than updated in place.
            override fun areItemsTheSame(oldItem: Tournament, newItem: Tournament): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: Tournament, newItem: Tournament): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Null and LOADED both hide the extra row, and any other state shows it.
     */
    private fun hasExtraRow() = networkState.let {
        it != null && it != NetworkState.LOADED
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_img_name_follow -> TournamentItemViewHolder.create(parent, glide, onClickCallback, onFollowCallback)
            R.layout.network_state_item -> NetworkStateViewHolder.create(parent, retryCallback)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousState = this.networkState

        val previousExtraRow = hasExtraRow()

        this.networkState = newNetworkState

        val newExtraRow = hasExtraRow()

        // Example with 20 tournaments: moving from LOADED to a loading state inserts at position
        // 20, because super.getItemCount() excludes the extra row. Moving back removes position
        // 20. Switching between two non-LOADED states only refreshes the last row.
        if (previousExtraRow != newExtraRow) {
            if (previousExtraRow)
                notifyItemRemoved(super.getItemCount())
            else
                notifyItemInserted(super.getItemCount())
        } else if (newExtraRow && previousState != newNetworkState) {
            notifyItemChanged(itemCount - 1)
        }
    }

    override fun getItemCount() = super.getItemCount() + if (hasExtraRow()) 1 else 0

    override fun getItemViewType(position: Int): Int {
        return if (hasExtraRow() && position == itemCount - 1) {
            R.layout.network_state_item
        } else R.layout.item_img_name_follow
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.item_img_name_follow -> (holder as TournamentItemViewHolder).bind(getItem(position))
            R.layout.network_state_item -> (holder as NetworkStateViewHolder).bind(networkState)
        }
    }
}
