/*
 * Wraps NewsModule.provideNewsAPI as a Dagger Factory. get pulls a Retrofit from its provider and
 * hands it to the module, and the static provideNewsAPI makes the same call for callers that
 * already hold a Retrofit.
 */
package com.norrinor.news.di;

import com.norrinor.news.network.PagesAPI;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class NewsModule_ProvideNewsAPIFactory implements Factory<PagesAPI> {
  private final NewsModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NewsModule_ProvideNewsAPIFactory(NewsModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PagesAPI get() {
    // Each get asks the provider again and has Retrofit create a new PagesAPI; nothing is cached.
    return provideNewsAPI(module, retrofitProvider.get());
  }

  public static NewsModule_ProvideNewsAPIFactory create(NewsModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NewsModule_ProvideNewsAPIFactory(module, retrofitProvider);
  }

  public static PagesAPI provideNewsAPI(NewsModule instance, Retrofit retrofit) {
    // If the module returns null, this throws here instead of passing the null into the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideNewsAPI(retrofit));
  }
}
