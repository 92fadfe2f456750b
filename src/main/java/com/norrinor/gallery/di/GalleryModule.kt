/*
 * Dagger module that makes the GalleryAPI implementation from the Retrofit instance the component
 * provides.
 */
package com.norrinor.gallery.di

import com.norrinor.gallery.api.GalleryAPI
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit

@Module
class GalleryModule {

    @Provides
    fun provideGalleryAPI(retrofit: Retrofit): GalleryAPI = retrofit.create(GalleryAPI::class.java)
}
