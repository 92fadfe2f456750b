/*
 * Retrofit declarations of the stream endpoints. Each returns an rx Single that emits one response
 * per subscription. Paths are filled from the method's @Path arguments, and the page comes from
 * the page query parameter.
 */
package com.norrinor.stream.network

import com.norrinor.core.models.BasePost
import com.norrinor.core.models.PostType
import com.norrinor.core.models.TournamentNewsResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Single

/**
 * An organization's stream, page by page (page 0 first, newest posts first), and a tournament's news.
 */
interface StreamAPI {

    @GET("organizations/{orgId}/stream/news")
    fun getNewsPosts(@Path("orgId") orgId: Int, @Query("page") page: Int): Single<List<BasePost?>?>

    @GET("organizations/{orgId}/stream/match")
    fun getMatchPosts(@Path("orgId") orgId: Int, @Query("page") page: Int): Single<List<BasePost?>?>

    @GET("organizations/{orgId}/stream/media")
    fun getMediaPosts(@Path("orgId") orgId: Int, @Query("page") page: Int): Single<List<BasePost?>?>

    @GET("tournaments/{categoryId}/news")
    fun getTournamentNews(@Path("categoryId") categoryId: Int, @Query("page") page: Int): Single<TournamentNewsResponse?>

    /**
     * streamType is written into the path through Retrofit's default string conversion, its
     * toString, so NEWS puts NEWS in the streamType segment.
     */
    @GET("organizations/{orgId}/stream/{streamType}/{postType}/{postId}")
    fun getSingleStreamPost(@Path("orgId") orgId: Int, @Path("streamType") streamType: StreamType,
                            @Path("postType") postType: PostType, @Path("postId") postId: Int): Single<BasePost?>
}
