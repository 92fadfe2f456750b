package com.norrinor.ui.tournament.list

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.norrinor.core.models.Tournament
import com.norrinor.network.ProManagerAPI

/**
 * Makes the data source of the organization's tournament list. Each refresh invalidates the source and the paged
 * list asks for a new one, which sourceLiveData then holds.
 */
class TournamentsDataSourceFactory(
    private val api: ProManagerAPI,
    private val leagueId: Int,
    private val listType: TournamentListType?
) : DataSource.Factory<Int, Tournament>() {

    val sourceLiveData = MutableLiveData<TournamentsDataSource>()

    override fun create(): DataSource<Int, Tournament> {
        val source = TournamentsDataSource(api, leagueId, listType)
        // create() runs on the paging fetch thread
        sourceLiveData.postValue(source)
        return source
    }
}
