/*
 * Gives Koin a builder for the sign-up view model from the auth and analytics managers.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AuthManager
import com.braverix.braverix.v2.viewController.onboarding.SignUpViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/**
 * Lookups happen when the lambda is invoked, not when this function is called. Parameters go
 * unused.
 */
fun ModuleDefinition.signUpViewModelFactory(): (ParameterList) -> SignUpViewModel = {
    SignUpViewModel(get<AuthManager>(), get<AnalyticsManager>())
}
