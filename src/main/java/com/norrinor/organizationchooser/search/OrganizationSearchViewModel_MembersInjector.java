/*
 * Writes the chooser API, AppState and Navigator straight into the search view model's fields, one
 * static method each. The component calls all three during injection, and none of them checks its
 * argument.
 */
package com.norrinor.organizationchooser.search;

import com.norrinor.core.di.Navigator;
import com.norrinor.core.utils.AppState;
import com.norrinor.organizationchooser.network.OrgChooserAPI;

public final class OrganizationSearchViewModel_MembersInjector {
  public static void injectOrgChooserAPI(OrganizationSearchViewModel instance,
      OrgChooserAPI orgChooserAPI) {
    instance.orgChooserAPI = orgChooserAPI;
  }

  public static void injectAppState(OrganizationSearchViewModel instance, AppState appState) {
    instance.appState = appState;
  }

  public static void injectNavigator(OrganizationSearchViewModel instance, Navigator navigator) {
    instance.navigator = navigator;
  }
}
