/*
 * Dagger factory for GalleryModule's GalleryAPI binding. Each get() takes a Retrofit from the
 * provider and calls the module method again, so nothing is cached here. The static
 * provideGalleryAPI makes that call and throws a NullPointerException if the module returns null.
 */
package com.norrinor.gallery.di;

import com.norrinor.gallery.api.GalleryAPI;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class GalleryModule_ProvideGalleryAPIFactory implements Factory<GalleryAPI> {
  private final GalleryModule module;

  private final Provider<Retrofit> retrofitProvider;

  public GalleryModule_ProvideGalleryAPIFactory(GalleryModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GalleryAPI get() {
    return provideGalleryAPI(module, retrofitProvider.get());
  }

  public static GalleryModule_ProvideGalleryAPIFactory create(GalleryModule module,
      Provider<Retrofit> retrofitProvider) {
    return new GalleryModule_ProvideGalleryAPIFactory(module, retrofitProvider);
  }

  public static GalleryAPI provideGalleryAPI(GalleryModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideGalleryAPI(retrofit));
  }
}
