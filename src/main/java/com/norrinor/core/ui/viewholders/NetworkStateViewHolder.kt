/*
 * Binds a RecyclerView footer row to a NetworkState: a progress bar while loading, a retry button
 * on error, and an error text when the state carries a positive message resource. create inflates
 * the row and hands it the retry callback.
 */
package com.norrinor.core.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrinor.core.R
import com.norrinor.core.network.NetworkState
import com.norrinor.core.network.Status
import com.norrinor.proclub.extensions.visibilityFor

class NetworkStateViewHolder(
    val containerView: View,
    private val retryCallback: () -> Unit
) : RecyclerView.ViewHolder(containerView) {

    init {
        // Wired once per holder, so rebinding never adds more listeners.
        containerView.findViewById<Button>(R.id.retry).setOnClickListener { retryCallback.invoke() }
    }

    fun bind(state: NetworkState?) {
        // A null state counts as neither loading nor error.
        containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = (state?.status == Status.LOADING).visibilityFor()
        containerView.findViewById<Button>(R.id.retry).visibility = (state?.status == Status.ERROR).visibilityFor()
        // msg is used as a string resource id. A null msg becomes 0, and both 0 and negative
        // values hide the text.
        val errorShown = (state?.msg ?: 0) > 0
        containerView.findViewById<TextView>(R.id.error_msg).visibility = errorShown.visibilityFor()
        if (errorShown) {
            containerView.findViewById<TextView>(R.id.error_msg).setText(state?.msg ?: 0)
        }
    }

    companion object {
        fun create(parent: ViewGroup, retryCallback: () -> Unit): NetworkStateViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_network_state, parent, false)
            return NetworkStateViewHolder(view, retryCallback)
        }
    }
}
