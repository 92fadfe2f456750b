/*
 * Holds the post stream for one page: it loads posts through the injected StreamRepository, turns
 * each post into a list item by its type, and publishes the shared items list through
 * resultLiveData wrapped in a Resource. The Dagger graph is built in the initializer, so the three
 * injected fields are set before any method runs. init() must be called before loadPosts or
 * loadPost, because both read streamType. loadPosts either replaces the list or appends to it,
 * while loadPost appends a single post. Reactions are sent directly through NorrinorAPI on the io
 * scheduler, with their results observed on the main thread.
 */
package com.norrinor.stream.page

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrinor.core.di.CommonInjector
import com.norrinor.core.models.AdvPost
import com.norrinor.core.models.AlbumPost
import com.norrinor.core.models.BasePost
import com.norrinor.core.models.MatchPost
import com.norrinor.core.models.NewsPost
import com.norrinor.core.models.PostType
import com.norrinor.core.models.SuggestionPost
import com.norrinor.core.models.VideoPost
import com.norrinor.core.network.NorrinorAPI
import com.norrinor.core.network.Resource
import com.norrinor.core.utils.AppState
import com.norrinor.stream.di.DaggerStreamComponent
import com.norrinor.stream.di.StreamModule
import com.norrinor.stream.items.AdvPostItem
import com.norrinor.stream.items.AlbumPostItem
import com.norrinor.stream.items.MatchPostItem
import com.norrinor.stream.items.NewsPostItem
import com.norrinor.stream.items.SuggestionPostItem
import com.norrinor.stream.items.VideoPostItem
import com.norrinor.stream.network.StreamRepository
import com.norrinor.stream.network.StreamType
import eu.davidea.flexibleadapter.items.IFlexible
import java.security.InvalidParameterException
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class StreamPageViewModel : ViewModel() {
    @Inject
    lateinit var repository: StreamRepository

    @Inject
    lateinit var norrinorAPI: NorrinorAPI

    @Inject
    lateinit var appState: AppState

    /**
     * Set only by init(). Reading it earlier throws UninitializedPropertyAccessException, so
     * loadPosts and loadPost must not be called before init.
     */
    private lateinit var streamType: StreamType
    /**
     * When this is null, loadPost returns at once and does nothing.
     */
    private var postType: PostType? = null
    /**
     * Passed to every repository call. It also picks the stream mode in init.
     */
    private var entityId = 0
    /**
     * The caller sets this, and loadPosts sends the current value. Nothing in this class changes
     * it.
     */
    var page = 0
    var hasLiveMatch = false
    val resultLiveData = MutableLiveData<Resource<List<IFlexible<*>>>>()
    val streamModeLiveData = MutableLiveData<StreamMode>()

    /**
     * Shared by loadPosts and loadPost. A reset load swaps in a new list, and every other load
     * adds to the current one.
     */
    private var items: MutableList<IFlexible<*>> = mutableListOf()

    init {
        injectDependencies()
    }

    /**
     * With reset, a loading state that still carries the current items goes out first. Without
     * reset, new items are appended only when contains() finds no equal item already present. For
     * example, with items [A, B], a load returning [B, C] gives [A, B, C].
     */
    fun loadPosts(reset: Boolean = false) {
        if (reset) resultLiveData.value = Resource.loading(items)
        repository.getStreamPosts(streamType, page, entityId)
            .subscribe({
                // A null response becomes an empty list, and null posts are dropped before
                // mapping.
                val newItems = it.orEmpty().filterNotNull().map { item -> createItem(item) }.toMutableList()
                if (reset) {
                    items = newItems
                } else {
                    newItems.forEach { newItem ->
                        if (!items.contains(newItem)) items.add(newItem)
                    }
                }
                resultLiveData.value = Resource.success(items)
            }, {
                // The items list is left as it was, and the error carries only the fixed text.
                resultLiveData.value = Resource.error("Error")
                it.printStackTrace()
            })
    }

    fun loadPost() {
        if (postType == null) return
        // Unlike a reset in loadPosts, this loading state carries no items.
        resultLiveData.value = Resource.loading()
        repository.getSinglePost(streamType, postType!!, entityId).subscribe({
            val post = createItem(it!!)
            // The single post is appended to whatever list is already held.
            items.add(post)
            resultLiveData.value = Resource.success(items)
        }, {
            resultLiveData.value = Resource.error("Error")
            it.printStackTrace()
        })
    }

    /**
     * The cast in each branch depends on post.type matching the concrete post class. Any type not
     * listed ends in InvalidParameterException.
     */
    private fun createItem(post: BasePost): IFlexible<*> {
        return when (post.type) {
            PostType.SUGGESTION -> SuggestionPostItem(post as SuggestionPost)
            PostType.NEWS -> NewsPostItem(post as NewsPost)
            PostType.MATCH -> {
                // Used as a statement, this cast smart-casts post to MatchPost for the rest of the
                // branch.
                post as MatchPost
                // first known team that plays in this match, 0 when none does
                val orgTeam = appState.teams.firstOrNull { it.id == post.entity.homeTeam.id || it.id == post.entity.awayTeam.id }
                MatchPostItem(orgTeam?.id ?: 0, post)
            }
            PostType.ALBUM -> AlbumPostItem(post as AlbumPost)
            PostType.VIDEO -> VideoPostItem(post as VideoPost)
            PostType.ADV -> AdvPostItem(post as AdvPost)
            else -> throw InvalidParameterException("Unknown post type")
        }
    }

    private fun injectDependencies() {
        // Builds the stream component on top of the common component and fills the @Inject fields
        // of this instance.
        DaggerStreamComponent.builder().commonComponent(CommonInjector.getComponent()).streamModule(StreamModule()).build().inject(this)
    }

    /**
     * The request runs on the io scheduler, and its result is delivered on the main thread.
     */
    fun setReaction(postType: String, postId: Int, reactionName: String) {
        norrinorAPI.setReactionOnPost(postType, postId, reactionName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {

            })
    }

    fun removeReaction(postType: String, postId: Int) {
        norrinorAPI.deleteReaction(postType, postId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {

            })
    }

    companion object {
        /**
         * NORMAL is used for the general stream and SINGLE for one entity. init chooses between
         * them.
         */
        enum class StreamMode {
            NORMAL,
            SINGLE,
        }
    }

    /**
     * Gives read-only access, since the field itself is private.
     */
    fun getEntityId(): Int {
        return entityId
    }

    /**
     * With entityId 0 or TOURNAMENT_NEWS the mode is NORMAL, otherwise SINGLE. For example, entityId 5
     * on any other stream type gives SINGLE.
     */
    fun init(streamType: StreamType, postType: PostType?, entityId: Int) {
        this.streamType = streamType
        this.postType = postType
        this.entityId = entityId
        streamModeLiveData.value = if (entityId == 0 || streamType == StreamType.TOURNAMENT_NEWS) StreamMode.NORMAL else StreamMode.SINGLE
    }
}
