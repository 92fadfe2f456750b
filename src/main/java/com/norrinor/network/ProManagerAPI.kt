package com.norrinor.network

import com.norrinor.network.resultModels.VersionCheckResponse
import retrofit2.http.GET
import retrofit2.http.Path
import rx.Single

/**
 * The league server's organization and app API.
 */
interface ProManagerAPI {

    @GET("app/version/{versionCode}")
    fun checkAppVersion(@Path("versionCode") versionCode: Int): Single<VersionCheckResponse>
}
