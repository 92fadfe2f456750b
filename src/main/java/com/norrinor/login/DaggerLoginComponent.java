/*
 * Login dependency container: the builder requires the parent CommonComponent, and each
 * createLoginViewModel call builds a new LoginViewModel from the parent's NorrinorAPI and session
 * store.
 */
package com.norrinor.login;

import com.norrinor.core.di.CommonComponent;

import dagger.internal.Preconditions;

public final class DaggerLoginComponent implements LoginComponent {
  private final CommonComponent commonComponent;

  private DaggerLoginComponent(CommonComponent commonComponentParam) {
    this.commonComponent = commonComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public LoginViewModel createLoginViewModel() {
    // Not cached: two calls give two view models; if the parent returns null for either
    // dependency, the check throws before construction.
    return new LoginViewModel(
        Preconditions.checkNotNullFromComponent(commonComponent.norrinorAPI()),
        Preconditions.checkNotNullFromComponent(commonComponent.sessionStore()));
  }

  public static final class Builder {
    private CommonComponent commonComponent;

    private Builder() {}

    public LoginComponent build() {
      Preconditions.checkBuilderRequirement(commonComponent, CommonComponent.class);
      return new DaggerLoginComponent(commonComponent);
    }

    public Builder setCommonComponent(CommonComponent commonComponent) {
      this.commonComponent = Preconditions.checkNotNull(commonComponent);
      return this;
    }
  }
}
