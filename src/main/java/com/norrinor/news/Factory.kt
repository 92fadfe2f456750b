/*
 * Builds a new news component on each create call, wires it to the shared common component, and
 * returns the NewsViewModel it makes.
 */
package com.norrinor.news

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norrinor.core.di.CommonInjector
import com.norrinor.news.di.DaggerNewsComponent

/** Builds the news screen's NewsViewModel from the common component. */
class Factory : ViewModelProvider.Factory {

    /**
     * The cast is unchecked: a NewsViewModel comes back whatever class is asked for, so a request
     * for another type fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DaggerNewsComponent.builder().setCommonComponent(CommonInjector.getComponent()).build().newViewModel() as T
}
