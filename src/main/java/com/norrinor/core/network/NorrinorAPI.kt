package com.norrinor.core.network

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Single

/**
 * The league server's API.
 */
interface NorrinorAPI {

    @FormUrlEncoded
    @POST("user/device-token")
    fun saveDeviceToken(@Field("token") token: String): Single<Void>
}
