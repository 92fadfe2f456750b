/*
 * Dagger component that exposes the team media presenter, built on AppComponent's bindings.
 */
package com.norrinor.ui.team.media;

import com.norrinor.application.AppComponent;

import dagger.Component;

@Component(dependencies = AppComponent.class)
public interface TeamMediaComponent {

  TeamMediaPresenter presenter();
}
