/*
 * Loads stream posts page by page, and single posts, from StreamAPI. Requests are scoped to the
 * organization id held in AppState, except tournament news, which is keyed by category. Tournament
 * news responses are turned into NEWS-typed NewsPost objects. Every returned Single runs on the io
 * scheduler and delivers on the Android main thread.
 */
package com.norrinor.stream.network

import com.norrinor.core.models.BasePost
import com.norrinor.core.models.NewsPost
import com.norrinor.core.models.PostType
import com.norrinor.core.models.TournamentNewsResponse
import com.norrinor.core.utils.AppState
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class StreamRepository (private val streamAPI : StreamAPI, private val appState : AppState){

    private fun selectedOrganizationId(): Int {
        return appState.selectedOrganizationId()
    }

    private fun toNewsPosts(response: TournamentNewsResponse?): Single<List<BasePost?>?> {
        // A null response becomes an error instead of an empty list, so subscribers see it in
        // onError.
        if(response == null) return Single.error(Exception("Null response"))
        return Single.just(response.news.map { news ->
            NewsPost().also {
                it.type = PostType.NEWS
                it.date = news.date
                it.entity = news
            }
        })
    }

    fun getStreamPosts(streamType: StreamType, page: Int, categoryId: Int): Single<List<BasePost?>?> {
        val result  = when (streamType) {
            StreamType.NEWS ->  streamAPI.getNewsPosts(selectedOrganizationId(), page)
            StreamType.MATCH -> streamAPI.getMatchPosts(selectedOrganizationId(), page)
            StreamType.MEDIA -> streamAPI.getMediaPosts(selectedOrganizationId(), page)
            // Only this branch uses categoryId; the organization-scoped branches ignore it.
            StreamType.TOURNAMENT_NEWS -> streamAPI.getTournamentNews(categoryId, page)
                .flatMap { response->
                    toNewsPosts(response)
                }
        }

        // The network work runs on the io scheduler, and results arrive on the main thread, so
        // subscribers can update views directly.
        return result
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getSinglePost(streamType: StreamType, postType: PostType, postId: Int): Single<BasePost?> {
        return streamAPI.getSingleStreamPost(selectedOrganizationId(), streamType, postType, postId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
