package com.norrinor.application;

import com.norrinor.core.di.CommonComponent;
import com.norrinor.network.ProManagerAPI;
import com.norrinor.service.MyFirebaseInstanceIdService;
import com.norrinor.service.MyFirebaseInstanceIdService_MembersInjector;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {
  private final AppModule appModule;

  private final CommonComponent commonComponent;

  private Provider<ProManagerAPI> provideProManagerAPIProvider;

  private DaggerAppComponent(AppModule appModuleParam, CommonComponent commonComponentParam) {
    this.appModule = appModuleParam;
    this.commonComponent = commonComponentParam;
    initialize();
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize() {
    this.provideProManagerAPIProvider = DoubleCheck.provider(() -> appModule.provideProManagerAPI(
        Preconditions.checkNotNullFromComponent(commonComponent.retrofit())));
  }

  @Override
  public ProManagerAPI proManagerAPI() {
    return provideProManagerAPIProvider.get();
  }

  @Override
  public void inject(MyFirebaseInstanceIdService service) {
    injectMyFirebaseInstanceIdService(service);
  }

  private MyFirebaseInstanceIdService injectMyFirebaseInstanceIdService(MyFirebaseInstanceIdService instance) {
    MyFirebaseInstanceIdService_MembersInjector.injectNorrinorAPI(instance, Preconditions.checkNotNullFromComponent(commonComponent.norrinorAPI()));
    MyFirebaseInstanceIdService_MembersInjector.injectAppState(instance, Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
    return instance;
  }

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

    public AppComponent build() {
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      Preconditions.checkBuilderRequirement(commonComponent, CommonComponent.class);
      return new DaggerAppComponent(appModule, commonComponent);
    }
  }
}
