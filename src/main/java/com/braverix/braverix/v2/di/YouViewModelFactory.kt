/*
 * Gives Koin a builder for the You view model from five managers: current user, verification,
 * session, feedback and analytics.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.FeedbackManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.VerificationManager
import com.braverix.braverix.v2.viewController.myprofile.you.YouViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/**
 * All five managers are resolved on each call of the lambda, so each must be declared in Koin by
 * then. Parameters are ignored.
 */
fun ModuleDefinition.youViewModelFactory(): (ParameterList) -> YouViewModel =
    {
        YouViewModel(
            get<CurrentUserManager>(),
            get<VerificationManager>(),
            get<SessionManager>(),
            get<FeedbackManager>(),
            get<AnalyticsManager>(),
        )
    }
