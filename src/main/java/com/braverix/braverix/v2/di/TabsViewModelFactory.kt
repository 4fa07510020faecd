/*
 * Gives Koin a builder for the tabs view model from the current-user, session and feedback
 * managers.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.FeedbackManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.viewController.main.TabsViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/**
 * Each call of the lambda resolves all three managers. Any parameters passed are ignored.
 */
fun ModuleDefinition.tabsViewModelFactory(): (ParameterList) -> TabsViewModel =
    {
        TabsViewModel(
            get<CurrentUserManager>(),
            get<SessionManager>(),
            get<FeedbackManager>(),
        )
    }
