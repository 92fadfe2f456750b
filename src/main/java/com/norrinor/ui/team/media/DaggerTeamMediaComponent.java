/*
 * Wires the team media screen: the builder takes the app-wide component, and presenter() creates a
 * presenter around that component's API object. build() must be preceded by appComponent(),
 * otherwise it throws.
 */
package com.norrinor.ui.team.media;

import com.norrinor.application.AppComponent;

import dagger.internal.Preconditions;

public final class DaggerTeamMediaComponent implements TeamMediaComponent {
  private final AppComponent appComponent;

  private DaggerTeamMediaComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public TeamMediaPresenter presenter() {
    // Each call returns a new presenter. A null API from the app component raises
    // NullPointerException here.
    return new TeamMediaPresenter(Preconditions.checkNotNullFromComponent(appComponent.proManagerAPI()));
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public TeamMediaComponent build() {
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerTeamMediaComponent(this);
    }
  }
}
