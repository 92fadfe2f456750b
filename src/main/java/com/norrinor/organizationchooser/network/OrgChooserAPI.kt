/*
 * Each method becomes one HTTP call through Retrofit, returned as an RxJava 1 Single or
 * Completable that the caller subscribes to.
 */
package com.norrinor.organizationchooser.network

import com.norrinor.core.models.Organization
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Completable
import rx.Single

/**
 * The signed-in user's favourite organizations, and the search among all organizations.
 */
interface OrgChooserAPI {

    /**
     * The list type is nullable, so callers must handle a null body.
     */
    @GET("favourites/organizations")
    fun getFavouriteOrganizations(): Single<List<Organization>?>

    /**
     * The filter goes into the name query parameter, so "pes" requests organizations?name=pes.
     */
    @GET("organizations")
    fun searchOrganization(@Query("name") filter: String): Single<List<Organization>>

    /**
     * Adding and removing use the same path, with POST and with DELETE; completion carries no
     * body.
     */
    @POST("favourites/organizations/{id}")
    fun addFavouriteOrganization(@Path("id") orgId: Int): Completable

    @DELETE("favourites/organizations/{id}")
    fun removeFavouriteOrganization(@Path("id") orgId: Int): Completable
}
