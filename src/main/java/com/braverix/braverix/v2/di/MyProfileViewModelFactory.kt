/*
 * Gives Koin a builder for the my-profile view model from the session and comments managers.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.CommentsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.viewController.myprofile.you.MyProfileViewModel
import org.koin.core.parameter.ParameterList
import org.koin.dsl.context.ModuleDefinition

/**
 * Both managers are resolved on each call of the lambda. Its parameters are unused.
 */
fun ModuleDefinition.myProfileViewModelFactory(): (ParameterList) -> MyProfileViewModel = {
    MyProfileViewModel(
        get<SessionManager>(),
        get<CommentsManager>(),
    )
}
