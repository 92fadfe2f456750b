/*
 * Supplies the PagesAPI, letting Retrofit implement the interface from its annotations.
 */
package com.norrinor.news.di

import com.norrinor.news.network.PagesAPI
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit

@Module
class NewsModule {

    @Provides
    fun provideNewsAPI(retrofit: Retrofit): PagesAPI = retrofit.create(PagesAPI::class.java)
}
