/*
 * Declares that the stream page view model is injected from the common component together with
 * StreamModule.
 */
package com.norrinor.stream.di

import com.norrinor.core.di.CommonComponent
import com.norrinor.stream.page.StreamPageViewModel
import dagger.Component

@Component(dependencies = [CommonComponent::class], modules = [StreamModule::class])
interface StreamComponent {

    fun inject(streamPageViewModel: StreamPageViewModel)
}
