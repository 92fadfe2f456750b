/*
 * Static setters that write each dependency straight into the detail view model's fields. The
 * component calls them one after another once the view model exists. None of them checks its
 * argument, and each field stays unset until its method runs.
 */
package com.norrinor.organizationchooser.detail;

import com.norrinor.core.di.Navigator;
import com.norrinor.core.network.NorrinorAPI;
import com.norrinor.core.utils.AppState;
import com.norrinor.organizationchooser.network.OrgChooserAPI;

public final class OrganizationDetailViewModel_MembersInjector {
  public static void injectNorrinorAPI(OrganizationDetailViewModel instance,
      NorrinorAPI norrinorAPI) {
    instance.norrinorAPI = norrinorAPI;
  }

  public static void injectChooserAPI(OrganizationDetailViewModel instance,
      OrgChooserAPI chooserAPI) {
    instance.chooserAPI = chooserAPI;
  }

  public static void injectNavigator(OrganizationDetailViewModel instance, Navigator navigator) {
    instance.navigator = navigator;
  }

  public static void injectAppState(OrganizationDetailViewModel instance, AppState appState) {
    instance.appState = appState;
  }
}
