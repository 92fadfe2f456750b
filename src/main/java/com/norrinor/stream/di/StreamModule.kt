/*
 * Provides the stream API, implemented by Retrofit, and a StreamRepository built from that API and
 * the app state, so the repository depends on the StreamAPI binding.
 */
package com.norrinor.stream.di

import com.norrinor.core.utils.AppState
import com.norrinor.stream.network.StreamAPI
import com.norrinor.stream.network.StreamRepository
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit

@Module
class StreamModule {

    @Provides
    fun provideStreamAPI(retrofit: Retrofit): StreamAPI = retrofit.create(StreamAPI::class.java)

    @Provides
    fun provideStreamRepository(streamAPI: StreamAPI, appState: AppState): StreamRepository = StreamRepository(streamAPI, appState)
}
