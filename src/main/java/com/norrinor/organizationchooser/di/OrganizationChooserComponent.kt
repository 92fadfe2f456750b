/*
 * Declares which parts of the organization chooser can be injected: the search activity and the
 * search and detail view models, all drawing on the common component and
 * OrganizationChooserModule.
 */
package com.norrinor.organizationchooser.di

import com.norrinor.core.di.CommonComponent
import com.norrinor.organizationchooser.detail.OrganizationDetailViewModel
import com.norrinor.organizationchooser.search.OrganizationSearchActivity
import com.norrinor.organizationchooser.search.OrganizationSearchViewModel
import dagger.Component

@Component(dependencies = [CommonComponent::class], modules = [OrganizationChooserModule::class])
interface OrganizationChooserComponent {

    fun inject(activity: OrganizationSearchActivity)

    fun inject(viewModel: OrganizationSearchViewModel)

    fun inject(viewModel: OrganizationDetailViewModel)
}
