package com.norrinor.core.network

import com.norrinor.core.models.Tournament
import retrofit2.http.GET
import retrofit2.http.Path
import rx.Single

/**
 * The league server's API.
 */
interface NorrinorAPI {

    @GET("organizations/{id}/tournaments")
    fun getOrganizationTournaments(@Path("id") orgId: Int): Single<List<Tournament>>
}
