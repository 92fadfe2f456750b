package com.norrinor.core.network

import androidx.annotation.StringRes

/**
 * The loading state of a paged list: loading, loaded, or failed with a message (a string resource).
 */
data class NetworkState(val status: Status, @StringRes val msg: Int? = null) {

    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
        val LOADING = NetworkState(Status.LOADING)

        fun loading() = LOADING

        fun success() = LOADED

        fun error(@StringRes msg: Int) = NetworkState(Status.ERROR, msg)
    }
}
