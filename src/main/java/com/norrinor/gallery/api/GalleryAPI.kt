/*
 * Retrofit interface for the gallery endpoints: reading one gallery or an entity's list, creating,
 * renaming and deleting galleries, and deleting a photo. Reading one gallery and deleting a photo
 * return RxJava Single and Completable; the rest return Call objects the caller must execute or
 * enqueue.
 */
package com.norrinor.gallery.api

import com.norrinor.core.models.EnjResponse
import com.norrinor.core.models.Gallery
import com.norrinor.core.models.GalleryEntityType
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Completable
import rx.Single

/**
 * The league server's galleries: those of a tournament or a team, one gallery with its photos.
 */
interface GalleryAPI {

    @GET("galleries/{id}")
    fun getGallery(@Path("id") galleryId: Int): Single<EnjResponse<Gallery>>

    @DELETE("galleries/{galleryId}/photos/{photoId}")
    fun deletePhoto(@Path("galleryId") galleryId: Int, @Path("photoId") photoId: Int): Completable

    /**
     * entity and id choose whose galleries; Retrofit omits a null entity from the query string.
     */
    @GET("galleries")
    fun getGalleryList(@Query("entity") entity: GalleryEntityType?, @Query("id") id: Int): Call<EnjResponse<List<Gallery>>>

    @FormUrlEncoded
    @PUT("galleries/{id}")
    fun renameGallery(@Path("id") galleryId: Int, @Field("name") name: String): Call<Gallery>

    @DELETE("galleries/{id}")
    fun deleteGallery(@Path("id") galleryId: Int): Call<Void>

    /**
     * Form-encoded, so entity, id and name travel in the request body rather than the URL.
     */
    @FormUrlEncoded
    @POST("galleries")
    fun createGallery(@Field("entity") entity: GalleryEntityType?, @Field("id") id: Int, @Field("name") name: String): Call<Gallery>
}
