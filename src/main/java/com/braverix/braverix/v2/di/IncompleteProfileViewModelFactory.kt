/*
 * Gives Koin a builder for the incomplete-profile view model.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.viewController.main.IncompleteProfileViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/**
 * androidApplication() needs Koin to have been started with an Android context. Any parameters
 * passed in are ignored.
 */
fun ModuleDefinition.incompleteProfileViewModelFactory(): (ParameterList) -> IncompleteProfileViewModel =
    {
        IncompleteProfileViewModel(
            get<SessionManager>(),
            androidApplication(),
        )
    }
