package com.norrinor.core.network

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

/**
 * What a paged list exposes to its screen: the pages, the state of the page loads and of the first load, and the
 * refresh and retry actions.
 */
data class Listing<T>(
    val pagedList: LiveData<PagedList<T>>,
    val networkState: LiveData<NetworkState>,
    val refreshState: LiveData<NetworkState>,
    val refresh: () -> Unit,
    val retry: () -> Unit
)
