/*
 * Declares the search injector, which takes objects from AppComponent and SearchFragmentModule and
 * fills SearchFragment and SearchPageFragment.
 */
package com.norrinor.ui.search

import com.norrinor.application.AppComponent
import com.norrinor.ui.search.page.SearchPageFragment
import dagger.Component

@Component(dependencies = [AppComponent::class], modules = [SearchFragmentModule::class])
interface SearchComponent {

    fun inject(fragment: SearchFragment)

    fun inject(fragment: SearchPageFragment)
}
