/*
 * Gives Koin a builder for the sign-in view model, using the auth and analytics managers.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AuthManager
import com.braverix.braverix.v2.viewController.onboarding.SignInViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/**
 * Both managers are resolved each time the lambda runs. Any passed parameters are ignored.
 */
fun ModuleDefinition.signInViewModelFactory(): (ParameterList) -> SignInViewModel = {
    SignInViewModel(get<AuthManager>(), get<AnalyticsManager>())
}
