/*
 * Adapts StreamModule.provideStreamAPI to Dagger's Factory. get reads a Retrofit from its provider
 * on every call and hands it to the module, so each get yields a new API object. The static create
 * builds the factory, and the static provideStreamAPI serves callers that already hold a Retrofit.
 */
package com.norrinor.stream.di;

import com.norrinor.stream.network.StreamAPI;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class StreamModule_ProvideStreamAPIFactory implements Factory<StreamAPI> {
  private final StreamModule module;

  private final Provider<Retrofit> retrofitProvider;

  public StreamModule_ProvideStreamAPIFactory(StreamModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public StreamAPI get() {
    return provideStreamAPI(module, retrofitProvider.get());
  }

  public static StreamModule_ProvideStreamAPIFactory create(StreamModule module,
      Provider<Retrofit> retrofitProvider) {
    return new StreamModule_ProvideStreamAPIFactory(module, retrofitProvider);
  }

  public static StreamAPI provideStreamAPI(StreamModule instance, Retrofit retrofit) {
    // Throws if the module returns null, so no null API reaches the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideStreamAPI(retrofit));
  }
}
