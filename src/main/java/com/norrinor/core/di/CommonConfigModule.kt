/*
 * Hands the graph the CommonConfig passed in when the component is built.
 */
package com.norrinor.core.di

import com.norrinor.core.CommonConfig
import dagger.Module
import dagger.Provides

@Module
class CommonConfigModule(private val commonConfig: CommonConfig) {

    @Provides
    fun provideCommonConfig(): CommonConfig = commonConfig
}
