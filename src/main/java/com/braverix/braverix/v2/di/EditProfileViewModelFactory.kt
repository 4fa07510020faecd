/*
 * Gives Koin a builder for the edit-profile view model.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.viewController.myprofile.editprofile.EditProfileViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/**
 * Any parameters passed in are ignored. The three managers are resolved each time the lambda runs,
 * so they must be declared in Koin by then.
 */
fun ModuleDefinition.editProfileViewModelFactory(): (ParameterList) -> EditProfileViewModel =
    {
        EditProfileViewModel(
            get<SessionManager>(),
            get<CurrentUserManager>(),
            get<AnalyticsManager>(),
        )
    }
