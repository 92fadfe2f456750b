/*
 * Dagger component that fills the injected fields of the three gallery view models, taking shared
 * bindings from CommonComponent and GalleryAPI from GalleryModule.
 */
package com.norrinor.gallery.di

import com.norrinor.core.di.CommonComponent
import com.norrinor.gallery.detail.GalleryDetailViewModel
import com.norrinor.gallery.list.GalleryListViewModel
import com.norrinor.gallery.photo.PhotoPagerViewModel
import dagger.Component

@Component(dependencies = [CommonComponent::class], modules = [GalleryModule::class])
interface GalleryComponent {

    fun inject(viewModel: GalleryDetailViewModel)

    fun inject(viewModel: GalleryListViewModel)

    fun inject(viewModel: PhotoPagerViewModel)
}
