/*
 * Shows a paged, pull-to-refresh list of stream posts backed by StreamPageViewModel, and turns
 * taps on posts, reactions and share buttons into activity callbacks, intents or view-model calls.
 * onCreate reads the arguments written by newInstance and initialises the view model,
 * onViewCreated wires the RecyclerView, adapter and refresh layout, and onActivityCreated observes
 * the stream mode, which starts loading, and the result LiveData, which fills the adapter. The
 * view model's page counter is shared state: onLoadMore raises it, onRefresh resets it to 0 and a
 * failed load lowers it again. While any listed match has status 2, every resume triggers a
 * refresh.
 */
package com.norrinor.stream.page

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.norrinor.core.models.PostType
import com.norrinor.core.network.Status
import com.norrinor.core.ui.items.ProgressItem
import com.norrinor.core.utils.ScreenUtils
import com.norrinor.core.utils.VerticalSpaceItemDecoration
import com.norrinor.core.utils.socialbar.SocialbarFlexibleAdapter
import com.norrinor.reactions.Reaction
import com.norrinor.stream.R
import com.norrinor.stream.items.AdvPostItem
import com.norrinor.stream.items.AlbumPostItem
import com.norrinor.stream.items.MatchPostItem
import com.norrinor.stream.items.NewsPostItem
import com.norrinor.stream.items.SuggestionPostItem
import com.norrinor.stream.items.VideoPostItem
import com.norrinor.stream.listeners.PostActionListener
import com.norrinor.stream.network.StreamType

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class StreamPageFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
        SocialbarFlexibleAdapter.RWReactionClickListener,
        SocialbarFlexibleAdapter.RWSocialbarShareClickListener,
        FlexibleAdapter.EndlessScrollListener, FlexibleAdapter.OnItemClickListener {

    /**
     * Built once per fragment instance, so it outlives view recreation; onViewCreated attaches it
     * to each new RecyclerView.
     */
    private val adapter: SocialbarFlexibleAdapter<IFlexible<*>> = SocialbarFlexibleAdapter(null, this)
    lateinit var viewmodel: StreamPageViewModel

    /**
     * Needs a live view, which holds because it is only called from an observer bound to
     * viewLifecycleOwner. The empty image is loaded only while the ImageView has no drawable, so
     * repeated empty results do not replay the 500 ms crossfade.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty && view!!.findViewById<ImageView>(R.id.empty_image).drawable == null) {
            Glide.with(this)
                    .load(R.drawable.empty_stream)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .into(view!!.findViewById<ImageView>(R.id.empty_image))
        }

        val visibility = if (isEmpty) View.VISIBLE else View.GONE
        view!!.findViewById<ImageView>(R.id.empty_image).visibility = visibility
        view!!.findViewById<TextView>(R.id.empty_text).visibility = visibility
        // INVISIBLE rather than GONE keeps the list's layout space while the empty state is shown.
        view!!.findViewById<RecyclerView>(R.id.recycler_view).setVisibility(if (isEmpty) View.INVISIBLE else View.VISIBLE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(LinearLayoutManager(context))
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(this)
        // Registers this fragment with the adapter, which is how taps reach onItemClick.
        adapter.addListener(this)
        view.findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
        // 16 dp is converted to pixels and rounded to a whole pixel gap between posts.
        view.findViewById<RecyclerView>(R.id.recycler_view)
                .addItemDecoration(VerticalSpaceItemDecoration(Math.round(ScreenUtils.dpToPx(16f))))
    }

    /**
     * Reaching the end of the stream needs no extra handling here.
     */
    override fun noMoreLoad(newItemsSize: Int) {}

    override fun onShareClick(position: Int) {
        // Share runs only when the host activity implements PostActionListener.
        if (activity !is PostActionListener) return

        val item = adapter.getItem(position)
        // Only match and news posts can be shared; any other item type returns before an intent is
        // built. A match gives a subject such as "Home FC - Away FC".
        val sharedPost = when (item) {
            is MatchPostItem -> {
                val match = item.model.entity
                Pair(match.homeTeam.name + " - " + match.awayTeam.name, item.model.url)
            }
            is NewsPostItem -> {
                val news = item.model.entity
                Pair(news.title, item.model.url)
            }
            else -> return
        }

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, sharedPost.first)
            putExtra(Intent.EXTRA_TEXT, sharedPost.second)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)))
    }

    /**
     * Returns true when the tap was handled; false when the activity is not a PostActionListener
     * or the item type has no action.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        val activityCallback = activity as? PostActionListener ?: return false

        val item = adapter.getItem(position)

        if (item is SuggestionPostItem) {
            activityCallback.onSuggestionClick(item.model.entity)
        } else if (item is MatchPostItem) {
            activityCallback.onMatchClick(item.model.entity)
        } else if (item is AlbumPostItem) {
            activityCallback.onGalleryClick(item.model.entity)
        } else if (item is NewsPostItem) {
            activityCallback.onNewsClick(item.model.entity)
        } else if (item is VideoPostItem) {
            // Video posts open their URL in an external viewer instead of going through the
            // activity callback.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.model.entity.url))
            startActivity(intent)
        } else if (item is AdvPostItem) {
            val url = item.model.entity.url
            val uri = if (!url.startsWith("http://") && !url.startsWith("https://")) {
                Uri.parse("http://$url")
            } else {
                Uri.parse(url)
            }
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } else {
            return false
        }

        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Bound to viewLifecycleOwner, so no callback runs after the view is destroyed, which
        // keeps the view!! calls below valid.
        viewmodel.resultLiveData.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            when (it.status) {
                Status.SUCCESS -> {
                    val posts = it.data ?: return@Observer

                    updateEmptyState(posts.isEmpty())

                    // set when any listed match has status 2
                    viewmodel.hasLiveMatch = posts.any { post ->
                        (post as? MatchPostItem)?.model?.entity?.status == 2
                    }

                    // The result holds every page loaded so far. If the adapter shows 20 posts and
                    // the result has 30 while no refresh is running, the 10 new posts are
                    // appended; during a refresh, or when the list is empty, the whole set is
                    // replaced.
                    val realPostCount = adapter.mainItemCount
                    if (realPostCount > 0) {
                        if (!view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing) {
                            // append only the posts beyond those already shown
                            adapter.onLoadMoreComplete(posts.drop(realPostCount))
                        } else {
                            adapter.updateDataSet(posts)
                        }
                    } else {
                        adapter.updateDataSet(posts)
                    }
                    // Every successful result ends the refresh spinner, whether it appended or
                    // replaced.
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                }
                Status.LOADING -> view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
                Status.ERROR -> {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                    // A failed next page takes its spinner away and is asked for again on the next scroll.
                    adapter.onLoadMoreComplete(null)
                    // Undoes the increment from onLoadMore but never drops below 0: a failure
                    // while loading page 2 sets page back to 1, so the next onLoadMore asks for
                    // page 2 again.
                    if (viewmodel.page > 0) viewmodel.page--
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
        viewmodel.streamModeLiveData.observe(viewLifecycleOwner, Observer { streamMode ->
            when (streamMode) {
                // Normal mode enables pull-to-refresh and endless scrolling, showing a
                // ProgressItem while the next page loads and asking for more when the user is
                // within 3 items of the end.
                StreamPageViewModel.Companion.StreamMode.NORMAL -> {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = true
                    adapter.setEndlessScrollListener(this, ProgressItem())
                    adapter.setEndlessScrollThreshold(3)

                    viewmodel.loadPosts()
                }
                // Single mode loads one post through loadPost, disables pull-to-refresh and
                // installs no endless-scroll listener.
                StreamPageViewModel.Companion.StreamMode.SINGLE -> {
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
                    viewmodel.loadPost()
                }
                else -> {}
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // STREAM_TYPE is required; newInstance leaves it out when given a null streamType, so such
        // a fragment fails here at creation.
        if (arguments?.containsKey("STREAM_TYPE") != true) {
            throw RuntimeException("Missing STREAM_TYPE extra")
        }

        // ViewModelProviders.of(this) returns the same view model across configuration changes,
        // and init is called with the arguments on every onCreate.
        viewmodel = ViewModelProviders.of(this).get(StreamPageViewModel::class.java).apply {
            init(arguments?.getSerializable("STREAM_TYPE") as StreamType,
                    arguments?.getSerializable("POST_TYPE") as? PostType,
                    arguments?.getInt("ENTITY_ID", 0) ?: 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stream_page, container, false)
    }

    override fun onLoadMore(lastPosition: Int, currentPage: Int) {
        // The page is raised before loading; the ERROR branch of the result observer lowers it
        // again if this load fails.
        viewmodel.page++

        viewmodel.loadPosts()
    }

    override fun onRefresh() {
        // Setting isRefreshing before loading makes the SUCCESS branch replace the list rather
        // than append to it.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true

        viewmodel.page = 0
        viewmodel.loadPosts(true)
    }

    override fun onReactionClick(position: Int, reaction: Reaction?) {
        val item = adapter.getItem(position)
        // Suggestion and advert posts produce null here, so reactions on them are ignored.
        val postData = when (item) {
            is MatchPostItem -> {
                Pair(PostType.MATCH.toString(), item.model.entity.id)
            }
            is NewsPostItem -> {
                Pair(PostType.NEWS.toString(), item.model.entity.id)
            }
            is AlbumPostItem -> {
                Pair(PostType.ALBUM.toString(), item.model.entity.id)
            }
            is VideoPostItem -> {
                Pair(PostType.VIDEO.toString(), item.model.entity.id)
            }
            else -> null
        }

        if (postData != null) {
            // A null reaction means the reaction was cleared and is removed; otherwise the
            // reaction's id is sent together with the post type name and entity id.
            if (reaction == null) {
                viewmodel.removeReaction(postData.first, postData.second)
            } else {
                viewmodel.setReaction(postData.first, postData.second, reaction.id)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // hasLiveMatch comes from the last successful result, so returning to the screen reloads
        // the list from page 0 while a match has status 2.
        if (viewmodel.hasLiveMatch) {
            onRefresh()
        }
    }

    companion object {
        /**
         * Null streamType and postType are simply left out of the bundle, while ENTITY_ID is
         * always written, defaulting to 0.
         */
        fun newInstance(streamType: StreamType?, postType: PostType? = null, entityId: Int = 0): StreamPageFragment {
            val args = Bundle()
            if (streamType != null) {
                args.putSerializable("STREAM_TYPE", streamType)
            }
            if (postType != null) {
                args.putSerializable("POST_TYPE", postType)
            }
            args.putInt("ENTITY_ID", entityId)
            val fragment = StreamPageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
