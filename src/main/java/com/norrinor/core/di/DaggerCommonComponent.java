/*
 * Implements CommonComponent from three modules. The app state, Retrofit and the API are each
 * built lazily once and then cached, while the context and config come straight from their modules
 * on each call. Building Retrofit needs the app state, and building the API needs Retrofit. Build
 * it through Builder, which requires the config and common modules and makes its own NetworkModule
 * when none is given.
 */
package com.norrinor.core.di;

import android.content.Context;

import com.norrinor.core.CommonConfig;
import com.norrinor.core.network.NetworkModule;
import com.norrinor.core.network.NorrinorAPI;
import com.norrinor.core.ui.document.DocumentViewModel;
import com.norrinor.core.ui.document.DocumentViewModel_MembersInjector;
import com.norrinor.core.services.UploadImageService;
import com.norrinor.core.utils.AppState;
import com.norrinor.core.utils.ReactionsHelper;
import com.norrinor.core.utils.socialbar.SocialBarUtils;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class DaggerCommonComponent implements CommonComponent {
  private final CommonConfigModule commonConfigModule;

  private final CommonModule commonModule;

  private final NetworkModule networkModule;

  private Provider<AppState> provideAppStateProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<NorrinorAPI> provideNorrinorAPIProvider;

  private DaggerCommonComponent(CommonConfigModule commonConfigModuleParam,
      CommonModule commonModuleParam, NetworkModule networkModuleParam) {
    this.commonConfigModule = commonConfigModuleParam;
    this.commonModule = commonModuleParam;
    this.networkModule = networkModuleParam;
    initialize();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The lambdas only capture the fields, so nothing is built here. For example, the first
   * norrinorAPI call builds the app state, then Retrofit, then the API, and each of the three is
   * reused from then on.
   */
  private void initialize() {
    this.provideAppStateProvider = DoubleCheck.provider(
        () -> commonModule.provideAppState(commonConfig()));
    this.provideRetrofitProvider = DoubleCheck.provider(
        () -> networkModule.provideRetrofit(context(), provideAppStateProvider.get()));
    this.provideNorrinorAPIProvider = DoubleCheck.provider(
        () -> networkModule.provideNorrinorAPI(provideRetrofitProvider.get()));
  }

  @Override
  public Context context() {
    // checkNotNullFromProvides throws if the module returns null, so callers never receive a null
    // context.
    return Preconditions.checkNotNullFromProvides(commonModule.provideContext());
  }

  @Override
  public CommonConfig commonConfig() {
    return Preconditions.checkNotNullFromProvides(commonConfigModule.provideCommonConfig());
  }

  @Override
  public AppState sessionStore() {
    return provideAppStateProvider.get();
  }

  @Override
  public Retrofit retrofit() {
    return provideRetrofitProvider.get();
  }

  @Override
  public NorrinorAPI norrinorAPI() {
    return provideNorrinorAPIProvider.get();
  }

  @Override
  public void inject(ReactionsHelper reactionsHelper) {
    // Sets the helper's fields directly; both values come straight from their modules.
    reactionsHelper.context = context();
    reactionsHelper.commonConfig = commonConfig();
  }

  @Override
  public void inject(SocialBarUtils socialBarUtils) {
    // Each SocialBarUtils gets a new Navigator on the context but the shared app state.
    socialBarUtils.navigator = new Navigator(context());
    socialBarUtils.appState = provideAppStateProvider.get();
  }

  @Override
  public void inject(DocumentViewModel documentViewModel) {
    injectDocumentViewModel(documentViewModel);
  }

  /**
   * Sets the view model's API to the cached instance and returns the same object.
   */
  private DocumentViewModel injectDocumentViewModel(DocumentViewModel instance) {
    DocumentViewModel_MembersInjector.injectNorrinorAPI(instance, provideNorrinorAPIProvider.get());
    return instance;
  }

  @Override
  public void inject(UploadImageService uploadImageService) {
    // Shares the cached API instance with every other user of the component.
    uploadImageService.norrinorApi = provideNorrinorAPIProvider.get();
  }

  /**
   * The config and common modules are required because they carry the config and the context;
   * NetworkModule may be left out.
   */
  public static final class Builder {
    private CommonConfigModule commonConfigModule;

    private CommonModule commonModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    public Builder commonConfigModule(CommonConfigModule commonConfigModule) {
      this.commonConfigModule = Preconditions.checkNotNull(commonConfigModule);
      return this;
    }

    public Builder commonModule(CommonModule commonModule) {
      this.commonModule = Preconditions.checkNotNull(commonModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * A missing config or common module throws an IllegalStateException; a missing NetworkModule
     * is created with its no-argument constructor.
     */
    public CommonComponent build() {
      Preconditions.checkBuilderRequirement(commonConfigModule, CommonConfigModule.class);
      Preconditions.checkBuilderRequirement(commonModule, CommonModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerCommonComponent(commonConfigModule, commonModule, networkModule);
    }
  }
}
