/*
 * Dagger component that exposes the team player presenter, built on AppComponent's bindings.
 */
package com.norrinor.ui.team.player;

import com.norrinor.application.AppComponent;

import dagger.Component;

@Component(dependencies = AppComponent.class)
public interface TeamPlayerComponent {

  TeamPlayerPresenter presenter();
}
