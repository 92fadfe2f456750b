/*
 * Supplies the context given at build time, and one AppState per component, built from that
 * context and the config.
 */
package com.norrinor.core.di

import android.content.Context
import com.norrinor.core.CommonConfig
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.FirebaseAnalyticsHelper
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class CommonModule(private val context: Context) {

    @Provides
    fun provideContext(): Context = context

    @Provides
    @Singleton
    fun provideAppState(commonConfig: CommonConfig): AppState = AppState(FirebaseAnalyticsHelper(context), commonConfig)
}
