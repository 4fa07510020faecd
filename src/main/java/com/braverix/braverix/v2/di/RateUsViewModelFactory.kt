/*
 * Gives Koin a builder for the rate-us view model.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.FeedbackManager
import com.braverix.braverix.v2.viewController.myprofile.you.RateUsViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/**
 * Only the feedback manager is resolved, and parameters are unused.
 */
fun ModuleDefinition.rateUsViewModelFactory(): (ParameterList) -> RateUsViewModel = {
    RateUsViewModel(get<FeedbackManager>())
}
