/*
 * Implements AppComponent by delegating to a built CommonComponent and an AppModule. The API
 * client is the only object it caches itself. A Navigator, an analytics helper or a version check
 * service is built anew for each injection, while the context, app state and common API are asked
 * of CommonComponent on every call. Build it through Builder with a CommonComponent; each inject
 * method then passes the values to its MembersInjector setters.
 */
package com.norrinor.application;

import com.norrinor.activity.FragmentActivity;
import com.norrinor.activity.FragmentActivity_MembersInjector;
import com.norrinor.activity.home.HomeActivity;
import com.norrinor.activity.home.HomeActivityViewModel;
import com.norrinor.activity.home.HomeActivityViewModel_MembersInjector;
import com.norrinor.activity.home.HomeActivity_MembersInjector;
import com.norrinor.activity.splash.SplashActivity;
import com.norrinor.activity.splash.SplashActivity_MembersInjector;
import com.norrinor.activity.splash.SplashViewModel;
import com.norrinor.activity.splash.SplashViewModel_MembersInjector;
import com.norrinor.core.di.CommonComponent;
import com.norrinor.core.di.Navigator;
import com.norrinor.core.utils.AppState;
import com.norrinor.network.ProManagerAPI;
import com.norrinor.service.MyFirebaseInstanceIdService;
import com.norrinor.service.MyFirebaseInstanceIdService_MembersInjector;
import com.norrinor.ui.admin.team.list.AdminTeamListViewModel;
import com.norrinor.ui.admin.team.list.AdminTeamListViewModel_MembersInjector;
import com.norrinor.ui.shared.playerForm.PlayerFormViewModel;
import com.norrinor.ui.shared.playerForm.PlayerFormViewModel_MembersInjector;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {
  private final AppModule appModule;

  private final CommonComponent commonComponent;

  /**
   * DoubleCheck makes the first get build the API from CommonComponent's Retrofit; every later
   * get, from any thread, returns that same instance.
   */
  private Provider<ProManagerAPI> provideProManagerAPIProvider;

  /**
   * Only Builder.build calls this, after it has checked that a CommonComponent was given.
   */
  private DaggerAppComponent(AppModule appModuleParam, CommonComponent commonComponentParam) {
    this.appModule = appModuleParam;
    this.commonComponent = commonComponentParam;
    initialize();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Only sets up the lazy provider. Retrofit is not asked for until the first proManagerAPI call
   * or injection that needs the API.
   */
  private void initialize() {
    this.provideProManagerAPIProvider = DoubleCheck.provider(() -> appModule.provideProManagerAPI(
        Preconditions.checkNotNullFromComponent(commonComponent.retrofit())));
  }

  @Override
  public ProManagerAPI proManagerAPI() {
    return provideProManagerAPIProvider.get();
  }

  @Override
  public AppState appState() {
    // Asked of CommonComponent on each call; with DaggerCommonComponent this is its one cached app
    // state. A null answer throws instead of being returned.
    return Preconditions.checkNotNullFromComponent(commonComponent.sessionStore());
  }

  @Override
  public void inject(MyFirebaseInstanceIdService service) {
    injectMyFirebaseInstanceIdService(service);
  }

  /**
   * Fills the service's common API and app state, both taken from CommonComponent, and returns the
   * same instance it was given.
   */
  private MyFirebaseInstanceIdService injectMyFirebaseInstanceIdService(MyFirebaseInstanceIdService instance) {
    MyFirebaseInstanceIdService_MembersInjector.injectNorrinorAPI(instance, Preconditions.checkNotNullFromComponent(commonComponent.norrinorAPI()));
    MyFirebaseInstanceIdService_MembersInjector.injectAppState(instance, Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
    return instance;
  }

  /**
   * Builds a new Navigator on every call from CommonComponent's context; nothing caches it, so
   * each injected target gets its own.
   */
  private Navigator navigator() {
    return appModule.provideNavigator(Preconditions.checkNotNullFromComponent(commonComponent.context()));
  }

  @Override
  public void inject(FragmentActivity activity) {
    // The analytics helper is also new for each injection, unlike the shared app state set beside
    // it.
    FragmentActivity_MembersInjector.injectAnalyticsHelper(activity, appModule.provideFirebaseAnalyticsHelper(Preconditions.checkNotNullFromComponent(commonComponent.context())));
    FragmentActivity_MembersInjector.injectAppState(activity, Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
    FragmentActivity_MembersInjector.injectNavigator(activity, navigator());
  }

  @Override
  public void inject(HomeActivity activity) {
    HomeActivity_MembersInjector.injectAppState(activity, Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
    HomeActivity_MembersInjector.injectNavigator(activity, navigator());
  }

  @Override
  public void inject(HomeActivityViewModel viewModel) {
    // Passes the same API instance every other target gets, through the DoubleCheck provider.
    HomeActivityViewModel_MembersInjector.injectProManagerAPI(viewModel, provideProManagerAPIProvider.get());
    HomeActivityViewModel_MembersInjector.injectAppState(viewModel, Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
  }

  @Override
  public void inject(SplashActivity activity) {
    // VersionCheckService is unscoped, so each SplashActivity gets a new service wrapping the
    // shared API.
    SplashActivity_MembersInjector.injectVersionCheckService(activity, appModule.provideVersionCheckService(provideProManagerAPIProvider.get()));
    SplashActivity_MembersInjector.injectNavigator(activity, navigator());
  }

  @Override
  public void inject(SplashViewModel viewModel) {
    // The two APIs, the app state and the config are shared objects; only the navigator is new
    // here.
    SplashViewModel_MembersInjector.injectNorrinorAPI(viewModel, Preconditions.checkNotNullFromComponent(commonComponent.norrinorAPI()));
    SplashViewModel_MembersInjector.injectProManagerAPI(viewModel, provideProManagerAPIProvider.get());
    SplashViewModel_MembersInjector.injectAppState(viewModel, Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
    SplashViewModel_MembersInjector.injectNavigator(viewModel, navigator());
    SplashViewModel_MembersInjector.injectCommonConfig(viewModel, Preconditions.checkNotNullFromComponent(commonComponent.commonConfig()));
  }

  @Override
  public void inject(AdminTeamListViewModel viewModel) {
    AdminTeamListViewModel_MembersInjector.injectProManagerAPI(viewModel, provideProManagerAPIProvider.get());
    AdminTeamListViewModel_MembersInjector.injectAppState(viewModel, Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
  }

  @Override
  public void inject(PlayerFormViewModel viewModel) {
    // Only the API is set here; this view model is given no app state.
    PlayerFormViewModel_MembersInjector.injectProManagerAPI(viewModel, provideProManagerAPIProvider.get());
  }

  /**
   * Collects the module and the required CommonComponent; each setter rejects null at once rather
   * than at build time.
   */
  public static final class Builder {
    private AppModule appModule;

    private CommonComponent commonComponent;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder commonComponent(CommonComponent commonComponent) {
      this.commonComponent = Preconditions.checkNotNull(commonComponent);
      return this;
    }

    /**
     * An AppModule is created when none was given, since it holds no fields. A missing
     * CommonComponent makes build throw an IllegalStateException.
     */
    public AppComponent build() {
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      Preconditions.checkBuilderRequirement(commonComponent, CommonComponent.class);
      return new DaggerAppComponent(appModule, commonComponent);
    }
  }
}
