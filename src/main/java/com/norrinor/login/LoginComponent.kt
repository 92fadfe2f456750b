/*
 * Dagger component that builds LoginViewModel from CommonComponent's bindings.
 */
package com.norrinor.login

import com.norrinor.core.di.CommonComponent
import dagger.Component

@Component(dependencies = [CommonComponent::class])
interface LoginComponent {

    fun createLoginViewModel(): LoginViewModel
}
