package com.norrinor.application

import com.norrinor.core.di.CommonComponent
import com.norrinor.network.ProManagerAPI
import com.norrinor.service.MyFirebaseInstanceIdService
import dagger.Component

@AppScope
@Component(dependencies = [CommonComponent::class], modules = [AppModule::class])
interface AppComponent {

    fun proManagerAPI(): ProManagerAPI

    fun inject(service: MyFirebaseInstanceIdService)
}
