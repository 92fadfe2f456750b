package com.norrinor.core.network

import com.norrinor.core.models.News
import com.norrinor.core.models.Tournament
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Completable
import rx.Single

/**
 * The league server's API.
 */
interface NorrinorAPI {

    @GET("organizations/{id}/tournaments")
    fun getOrganizationTournaments(@Path("id") orgId: Int): Single<List<Tournament>>

    @GET("news/{id}")
    fun getNews(@Path("id") id: Int): Single<News>

    /** Sets the signed-in user's reaction on a post, replacing the one it had. */
    @FormUrlEncoded
    @POST("reactions/{postType}/{postId}")
    fun setReactionOnPost(@Path("postType") postType: String, @Path("postId") postId: Int, @Field("reaction") reaction: String): Completable

    @DELETE("reactions/{postType}/{postId}")
    fun deleteReaction(@Path("postType") postType: String, @Path("postId") postId: Int): Completable
    @FormUrlEncoded
    @POST("user/device-token")
    fun saveDeviceToken(@Field("token") token: String): Single<Void>
}
