/*
 * Holds one process-wide CommonComponent: init builds it once from a Context and CommonConfig, and
 * getComponent hands it out afterwards, throwing until init has run.
 */
package com.norrinor.core.di

import android.content.Context
import com.norrinor.core.CommonConfig
import com.norrinor.core.network.NetworkModule

/**
 * Use this class to get the application-wide CommonComponent
 */
object CommonInjector {

    /**
     * Null until init succeeds and never reset afterwards, so the same component serves the rest
     * of the process.
     */
    private var component: CommonComponent? = null

    @JvmStatic
    fun getComponent(): CommonComponent {
        return component ?: throw RuntimeException("Injector not yet initialized. Please call " +
            "CommonInjector.init(Context, CommonConfig) first")
    }

    /**
     * Call this once, before using [getComponent]; a second call throws.
     */
    @JvmStatic
    fun init(context: Context, commonConfig: CommonConfig) {
        if (component != null) {
            throw RuntimeException("CommonComponent already initialized!")
        }
        // Only the application context reaches CommonModule, so the component does not keep an
        // Activity alive.
        component = DaggerCommonComponent.builder()
                .commonConfigModule(CommonConfigModule(commonConfig))
                .commonModule(CommonModule(context.applicationContext))
                .networkModule(NetworkModule())
                .build()
    }

}
