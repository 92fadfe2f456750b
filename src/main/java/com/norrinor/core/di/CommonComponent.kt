/*
 * Declares the singleton graph the app shares. CommonConfigModule supplies the config,
 * CommonModule the context and app state, and NetworkModule Retrofit and the API. Only these
 * getters are reachable from AppComponent, which depends on this component.
 */
package com.norrinor.core.di

import android.content.Context
import com.norrinor.core.CommonConfig
import com.norrinor.core.network.NetworkModule
import com.norrinor.core.network.NorrinorAPI
import com.norrinor.core.ui.document.DocumentViewModel
import com.norrinor.core.services.UploadImageService
import com.norrinor.core.utils.AppState
import com.norrinor.core.utils.ReactionsHelper
import com.norrinor.core.utils.socialbar.SocialBarUtils
import dagger.Component
import retrofit2.Retrofit
import javax.inject.Singleton

@Singleton
@Component(modules = [CommonConfigModule::class, CommonModule::class, NetworkModule::class])
interface CommonComponent {

    fun context(): Context

    fun commonConfig(): CommonConfig

    /**
     * Returns the one AppState the component caches.
     */
    fun sessionStore(): AppState

    fun retrofit(): Retrofit

    fun norrinorAPI(): NorrinorAPI

    fun inject(reactionsHelper: ReactionsHelper)

    fun inject(socialBarUtils: SocialBarUtils)

    fun inject(documentViewModel: DocumentViewModel)

    fun inject(uploadImageService: UploadImageService)
}
