/*
 * Dagger provides one Retrofit and one NorrinorAPI built from it. Requests go through OkHttp with
 * the header interceptor, bodies through Gson, and results come back as RxJava types.
 */
package com.norrinor.core.network

import android.content.Context
import com.norrinor.application.NorrinorApp
import com.norrinor.core.utils.AppState
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

@Module
class NetworkModule {

    /**
     * Every call carries the stored token as Authorization while a user is signed in.
     */
    @Provides
    @Singleton
    fun provideRetrofit(context: Context, appState: AppState): Retrofit {
        val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    // The login state is checked on each request, so signing in or out takes
                    // effect without rebuilding the client.
                    if (appState.isLoggedIn()) request.header("Authorization", appState.token())
                    chain.proceed(request.build())
                }
                .build()
        // The base URL comes from the application object, so context must belong to NorrinorApp or
        // the cast fails.
        return Retrofit.Builder()
                .baseUrl((context.applicationContext as NorrinorApp).getApiBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
    }

    @Provides
    @Singleton
    fun provideNorrinorAPI(retrofit: Retrofit): NorrinorAPI = retrofit.create(NorrinorAPI::class.java)
}
