/*
 * Dagger component over AppComponent and TournamentListModule that fills the tournament list
 * activity and fragment.
 */
package com.norrinor.ui.tournament.list

import com.norrinor.application.AppComponent
import dagger.Component

@Component(dependencies = [AppComponent::class], modules = [TournamentListModule::class])
interface TournamentListComponent {

    fun inject(activity: TournamentListActivity)

    fun inject(fragment: TournamentListFragment)
}
