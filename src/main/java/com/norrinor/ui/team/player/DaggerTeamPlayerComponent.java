/*
 * Wires the team player screen: the builder takes the app-wide component, and presenter() creates
 * a presenter around that component's API object. build() throws unless appComponent() was called
 * first.
 */
package com.norrinor.ui.team.player;

import com.norrinor.application.AppComponent;

import dagger.internal.Preconditions;

public final class DaggerTeamPlayerComponent implements TeamPlayerComponent {
  private final AppComponent appComponent;

  private DaggerTeamPlayerComponent(Builder builder) {
    this.appComponent = builder.appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public TeamPlayerPresenter presenter() {
    // Every call makes a new presenter. A null API from the app component raises
    // NullPointerException here.
    return new TeamPlayerPresenter(Preconditions.checkNotNullFromComponent(appComponent.proManagerAPI()));
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public TeamPlayerComponent build() {
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerTeamPlayerComponent(this);
    }
  }
}
