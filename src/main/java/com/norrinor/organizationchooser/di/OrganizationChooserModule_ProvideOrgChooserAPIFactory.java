/*
 * Calls the module's provider with the given Retrofit and throws if it returns null; the component
 * calls this static method directly.
 */
package com.norrinor.organizationchooser.di;

import com.norrinor.organizationchooser.network.OrgChooserAPI;

import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class OrganizationChooserModule_ProvideOrgChooserAPIFactory {
  public static OrgChooserAPI provideOrgChooserAPI(OrganizationChooserModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideOrgChooserAPI(retrofit));
  }
}
