/*
 * Bindings the app adds on top of CommonComponent: the API interface, created from the common
 * Retrofit, and helpers made from the common context.
 */
package com.norrinor.application

import android.content.Context
import com.norrinor.core.di.Navigator
import com.norrinor.core.utils.FirebaseAnalyticsHelper
import com.norrinor.network.ProManagerAPI
import com.norrinor.network.VersionCheckService
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AppScope

@Module
class AppModule {

    /**
     * AppScope keeps one API instance per AppComponent. The other three provides are unscoped, so
     * each request builds a new object.
     */
    @Provides
    @AppScope
    fun provideProManagerAPI(retrofit: Retrofit): ProManagerAPI = retrofit.create(ProManagerAPI::class.java)

    @Provides
    fun provideVersionCheckService(api: ProManagerAPI) = VersionCheckService(api)

    @Provides
    fun provideNavigator(context: Context) = Navigator(context)

    @Provides
    fun provideFirebaseAnalyticsHelper(context: Context) = FirebaseAnalyticsHelper(context)
}
