/*
 * Builds the stream page view model's dependencies from the common component. The builder needs a
 * common component and makes a default StreamModule if none was given; inject then fills the view
 * model's repository, NorrinorAPI and AppState. The repository is built per injection from a new
 * StreamAPI over the common Retrofit and from the AppState returned by sessionStore, the same call
 * that feeds the view model's own AppState field.
 */
package com.norrinor.stream.di;

import com.norrinor.core.di.CommonComponent;
import com.norrinor.stream.network.StreamAPI;
import com.norrinor.stream.network.StreamRepository;
import com.norrinor.stream.page.StreamPageViewModel;
import com.norrinor.stream.page.StreamPageViewModel_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerStreamComponent implements StreamComponent {
  private final StreamModule streamModule;

  private final CommonComponent commonComponent;

  private DaggerStreamComponent(StreamModule streamModuleParam,
      CommonComponent commonComponentParam) {
    this.streamModule = streamModuleParam;
    this.commonComponent = commonComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private StreamAPI streamAPI() {
    return StreamModule_ProvideStreamAPIFactory.provideStreamAPI(
        streamModule, Preconditions.checkNotNullFromComponent(commonComponent.retrofit()));
  }

  /**
   * Each call creates a new StreamAPI and a new repository; nothing is kept between injections.
   */
  private StreamRepository streamRepository() {
    return StreamModule_ProvideStreamRepositoryFactory.provideStreamRepository(
        streamModule, streamAPI(), Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
  }

  @Override
  public void inject(StreamPageViewModel streamPageViewModel) {
    injectStreamPageViewModel(streamPageViewModel);
  }

  /**
   * Sets the repository first, then the API, then AppState, and returns the instance it filled.
   */
  private StreamPageViewModel injectStreamPageViewModel(StreamPageViewModel instance) {
    StreamPageViewModel_MembersInjector.injectRepository(instance, streamRepository());
    StreamPageViewModel_MembersInjector.injectNorrinorAPI(
        instance, Preconditions.checkNotNullFromComponent(commonComponent.norrinorAPI()));
    StreamPageViewModel_MembersInjector.injectAppState(
        instance, Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
    return instance;
  }

  public static final class Builder {
    private StreamModule streamModule;

    private CommonComponent commonComponent;

    private Builder() {}

    public Builder streamModule(StreamModule streamModule) {
      // A null module is refused here; leave the call out to get the default module instead.
      this.streamModule = Preconditions.checkNotNull(streamModule);
      return this;
    }

    public Builder commonComponent(CommonComponent commonComponent) {
      this.commonComponent = Preconditions.checkNotNull(commonComponent);
      return this;
    }

    public StreamComponent build() {
      if (streamModule == null) {
        this.streamModule = new StreamModule();
      }
      // Throws if commonComponent was not set before build.
      Preconditions.checkBuilderRequirement(commonComponent, CommonComponent.class);
      return new DaggerStreamComponent(streamModule, commonComponent);
    }
  }
}
