/*
 * Declares the object graph that makes a NewsViewModel from the common component's bindings
 * together with NewsModule's.
 */
package com.norrinor.news.di

import com.norrinor.core.di.CommonComponent
import com.norrinor.news.NewsViewModel
import dagger.Component

@Component(dependencies = [CommonComponent::class], modules = [NewsModule::class])
interface NewsComponent {

    fun newViewModel(): NewsViewModel
}
