/*
 * Adapts StreamModule.provideStreamRepository to Dagger's Factory. Each get asks both providers
 * again, one for a StreamAPI and one for AppState, and passes the results to the module, so
 * repeated calls give separate repositories unless the providers reuse instances. The static
 * provideStreamRepository does the same for callers that pass the values directly, such as the
 * stream component.
 */
package com.norrinor.stream.di;

import com.norrinor.core.utils.AppState;
import com.norrinor.stream.network.StreamAPI;
import com.norrinor.stream.network.StreamRepository;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StreamModule_ProvideStreamRepositoryFactory implements Factory<StreamRepository> {
  private final StreamModule module;

  private final Provider<StreamAPI> streamAPIProvider;

  private final Provider<AppState> appStateProvider;

  public StreamModule_ProvideStreamRepositoryFactory(StreamModule module,
      Provider<StreamAPI> streamAPIProvider, Provider<AppState> appStateProvider) {
    this.module = module;
    this.streamAPIProvider = streamAPIProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public StreamRepository get() {
    // The API is fetched before AppState, so if that provider builds a new API, that work happens
    // first.
    return provideStreamRepository(module, streamAPIProvider.get(), appStateProvider.get());
  }

  public static StreamModule_ProvideStreamRepositoryFactory create(StreamModule module,
      Provider<StreamAPI> streamAPIProvider, Provider<AppState> appStateProvider) {
    return new StreamModule_ProvideStreamRepositoryFactory(module, streamAPIProvider, appStateProvider);
  }

  public static StreamRepository provideStreamRepository(StreamModule instance,
      StreamAPI streamAPI, AppState appState) {
    // If the module returns a null repository, this throws here instead of injecting it.
    return Preconditions.checkNotNullFromProvides(instance.provideStreamRepository(streamAPI, appState));
  }
}
