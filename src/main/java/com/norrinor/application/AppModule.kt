package com.norrinor.application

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

    @Provides
    @AppScope
    fun provideProManagerAPI(retrofit: Retrofit): ProManagerAPI = retrofit.create(ProManagerAPI::class.java)

    @Provides
    fun provideVersionCheckService(api: ProManagerAPI) = VersionCheckService(api)
}
