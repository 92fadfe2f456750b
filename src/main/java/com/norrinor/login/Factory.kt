/*
 * ViewModelProvider factory that builds a new LoginComponent on each create call, wired to the
 * shared CommonComponent, and returns its LoginViewModel whatever class is requested.
 */
package com.norrinor.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norrinor.core.di.CommonInjector

/**
 * Builds the LoginViewModel from the application's CommonComponent.
 */
class Factory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            DaggerLoginComponent.builder()
                    .setCommonComponent(CommonInjector.getComponent())
                    .build()
                    .createLoginViewModel() as T
}
