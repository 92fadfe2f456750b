/*
 * Retrofit turns getPage into a GET for the given organization and page ids and delivers the body
 * as a single News.
 */
package com.norrinor.news.network

import com.norrinor.core.models.News
import retrofit2.http.GET
import retrofit2.http.Path
import rx.Single

/** An organization's pages, shown like news. */
interface PagesAPI {

    /**
     * For example, organization 3 and page 7 request organizations/3/pages/7 under Retrofit's base
     * URL.
     */
    @GET("organizations/{organizationId}/pages/{pageId}")
    fun getPage(@Path("organizationId") organizationId: Int, @Path("pageId") pageId: Int): Single<News>
}
