/*
 * Loads one news item for display and sends the user's reaction to it. Assigning newsId or pageId
 * starts a background fetch whose result is posted into newsLiveData. setReaction acts on whatever
 * newsId currently holds, so newsId must be assigned first.
 */
package com.norrinor.news

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrinor.core.models.News
import com.norrinor.core.models.PostType
import com.norrinor.core.network.NorrinorAPI
import com.norrinor.core.utils.AppState
import com.norrinor.news.network.PagesAPI
import com.norrinor.reactions.Reaction
import kotlin.properties.Delegates
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NewsViewModel(private val norrinorApi: NorrinorAPI,
                    private val pagesApi: PagesAPI,
                    private val appState: AppState) : ViewModel() {

    /**
     * The callback runs on every assignment, even of the same value, but not for the initial 0, so
     * a fetch starts only once a caller sets an id.
     */
    var newsId by Delegates.observable(0) { _, _, newValue ->
        norrinorApi.getNews(newValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { newsLiveData.postValue(it) }
    }

    /**
     * Pages are fetched for the organization held in appState and land in the same newsLiveData as
     * news items.
     */
    var pageId by Delegates.observable(0) { _, _, newValue ->
        pagesApi.getPage(appState.selectedOrganizationId(), newValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { newsLiveData.postValue(it) }
    }

    private fun deleteReaction() {
        norrinorApi.deleteReaction(PostType.NEWS.toString(), newsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { it.printStackTrace() })
    }

    /**
     * A null reaction removes the current reaction instead of setting one; errors on either path
     * are only printed.
     */
    fun setReaction(reaction: Reaction?) {
        if(reaction == null){
            deleteReaction()
            return
        }

        norrinorApi.setReactionOnPost(PostType.NEWS.toString(), newsId, reaction.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { it.printStackTrace() })
    }

    val newsLiveData = MutableLiveData<News>()

}
