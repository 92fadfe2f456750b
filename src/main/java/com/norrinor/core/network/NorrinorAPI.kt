package com.norrinor.core.network

import com.norrinor.core.models.News
import com.norrinor.core.models.Photo
import com.norrinor.core.models.Tournament
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import retrofit2.http.Field
import com.norrinor.core.models.Document
import com.norrinor.core.models.EnjResponse
import com.norrinor.core.models.Token
import com.norrinor.core.models.Url
import com.norrinor.core.models.User
import okhttp3.ResponseBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import rx.Completable
import retrofit2.http.Query
import rx.Observable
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
    @GET("me")
    fun getLoggedUser(): Single<User>

    @FormUrlEncoded
    @POST("login")
    fun login(@Field("email") email: String?, @Field("password") password: String?): Observable<Token>

    @FormUrlEncoded
    @POST("registration")
    fun registration(@Field("email") email: String?,
                     @Field("name") firstName: String?,
                     @Field("surname") lastName: String?,
                     @Field("password") password: String?): Observable<Token>

    /** [fields]: the Facebook "token", and the "email" when Facebook gave none. */
    @FormUrlEncoded
    @POST("login/facebook")
    fun fbLogin(@FieldMap fields: Map<String, String>): Observable<Token>

    /** The signed-in user's pending documents, or those of the Facebook account of [token]. */
    @GET("documents/pending")
    fun getPendingDocumentList(@Query("fb_token") token: String?): Single<EnjResponse<List<Document>>>

    /** The document's HTML. */
    @GET("documents/{name}")
    fun getDocumentContent(@Path("name") name: String): Single<ResponseBody>

    @GET("site")
    fun getSite(): Single<Url>

    /** [comment]: the Facebook token of a sign-in waiting for the documents, if any. */
    @FormUrlEncoded
    @POST("documents/{name}/status")
    fun setDocumentAcceptStatus(@Path("name") name: String,
                                @Field("accepted") accepted: Boolean,
                                @Field("comment") comment: String?): Completable

    /** Adds a photo to a gallery: the image as the multipart part "image". */
    @Multipart
    @POST("galleries/{id}/photos")
    fun uploadGalleryPhoto(@Path("id") galleryId: Int, @Part image: MultipartBody.Part): Single<Photo>
}
