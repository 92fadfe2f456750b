/*
 * Provides OrgChooserAPI by letting the Retrofit from the common component implement the
 * interface.
 */
package com.norrinor.organizationchooser.di

import com.norrinor.organizationchooser.network.OrgChooserAPI
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit

@Module
class OrganizationChooserModule {

    @Provides
    fun provideOrgChooserAPI(retrofit: Retrofit): OrgChooserAPI = retrofit.create(OrgChooserAPI::class.java)
}
