/*
 * Displays organizations in a RecyclerView, each row showing a picture, a name, an optional city
 * and a follow toggle. Row taps and toggle changes are forwarded to the two constructor callbacks,
 * with the bound Organization or its id and new follow state. The list is replaced only through
 * updateItems, which diffs it against the current list and dispatches change notifications. Follow
 * flags are stored on the Organization objects themselves, which the list and the bound holders
 * share, so a change made through either is visible to both.
 */
package com.norrinor.organizationchooser.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.Organization
import com.norrinor.organizationchooser.R
import com.like.LikeButton
import com.like.OnLikeListener

class OrganizationAdapter(
    private val clickCallback: (Organization) -> Unit,
    private val followCallback: (Int,Boolean) -> Unit
) :
    RecyclerView.Adapter<OrganizationAdapter.ViewHolder>() {

    private var organizations: List<Organization> = mutableListOf()

    // Falls back to the first position when no organization has the given id
    fun findPositionById(id: Int): Int {
        // Returns the first matching index, so ids [5, 9, 9] searched for 9 give 1.
        organizations.forEachIndexed { index, organization ->
            if(organization.id == id) return index
        }
        return 0
    }

    class ViewHolder(
        val containerView: View,
        private val clickCallback: (Organization) -> Unit,
        private val followCallback: (Int,Boolean) -> Unit
    ) : RecyclerView.ViewHolder(containerView) {

        private var organization: Organization? = null

        /**
         * Listeners are attached once per holder and read organization when the event fires, so a
         * recycled holder reports whichever item is currently bound.
         */
        init {
            containerView.setOnClickListener { onItemClick(this, it) }
            containerView.findViewById<LikeButton>(R.id.like_button).setOnLikeListener(object: OnLikeListener {
                override fun liked(likeButton: LikeButton?) {
                    // Before the first bind organization is null and the toggle event is ignored.
                    organization?.let {
                        // Writing the flag onto the shared object keeps a later rebind of this row
                        // showing the new state.
                        it.followed = true
                        followCallback(it.id,true)
                    }

                }

                override fun unLiked(likeButton: LikeButton?) {
                    organization?.let {
                        it.followed = false
                        followCallback(it.id,false)
                    }
                }

            })
        }

        private fun onItemClick(holder: ViewHolder, view: View) {
            holder.organization?.let(holder.clickCallback)
        }

        fun bind(org: Organization) {
            organization = org
            Glide.with(itemView.context)
                .load(org.photo)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .into(containerView.findViewById<ImageView>(R.id.organizationPicture))

            containerView.findViewById<TextView>(R.id.organization_name).text = org.name
            // Because views are recycled, the city view is explicitly shown again in the else
            // branch after an earlier bind may have hidden it.
            if(org.city.isEmpty()) {
                containerView.findViewById<TextView>(R.id.organization_city).visibility = View.GONE
            }
            else {
                containerView.findViewById<TextView>(R.id.organization_city).visibility = View.VISIBLE
                containerView.findViewById<TextView>(R.id.organization_city).text = org.city
            }

            // Set on every bind so that a recycled row does not keep the toggle state of the item
            // it previously showed.
            containerView.findViewById<LikeButton>(R.id.like_button).isLiked = org.followed
        }

        fun setLiked(liked: Boolean){
            containerView.findViewById<LikeButton>(R.id.like_button).isLiked = liked
        }


    }

    /**
     * The new list comes first here, and updateItems passes its arguments in that same order.
     */
    class OrganizationDiffUtilCallback(private val newList: List<Organization>, private val oldList: List<Organization>) :
        DiffUtil.Callback() {

        /**
         * Identity and content both use the same equals check, so any pair that passes one check
         * also passes the other.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.organization_item, parent, false)
        return ViewHolder(view,clickCallback,followCallback)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(organizations[position])
    }

    override fun getItemCount() = organizations.size

    /**
     * Mutates matching items in place without notifying the adapter, so bound rows keep their
     * toggle until they are rebound or setLiked is called.
     */
    fun updateFollowState(id: Int, followed: Boolean){
        organizations.map { organization ->
            if(organization.id == id){
                organization.followed = followed
            }
        }

    }

    fun updateItems(newList: List<Organization>){
        // The diff must be computed before the field is replaced, because the callback reads the
        // old list through it.
        val result = DiffUtil.calculateDiff(OrganizationDiffUtilCallback(newList,organizations))
        this.organizations = newList
        // Dispatching after the assignment lets getItemCount report the new size when RecyclerView
        // applies the updates.
        result.dispatchUpdatesTo(this)
    }

}
