/*
 * Sets the activity's navigator field directly; the component calls this during injection.
 */
package com.norrinor.organizationchooser.search;

import com.norrinor.core.di.Navigator;

public final class OrganizationSearchActivity_MembersInjector {
  public static void injectNavigator(OrganizationSearchActivity instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
