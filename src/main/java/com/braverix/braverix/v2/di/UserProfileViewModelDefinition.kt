package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.CommentsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.viewController.people.userprofile.UserProfileViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.a
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds a UserProfileViewModel from six collaborators, each requested by class. The ParameterList
 * is ignored, so nothing identifying the profile is passed through this factory.
 */
internal class UserProfileViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, UserProfileViewModel> {
    override fun invoke(it: ParameterList): UserProfileViewModel {
        val sessionManager = definition.c().a().a(InstanceRequest("", SessionManager::class, null, a())) as SessionManager
        val usersManager = definition.c().a().a(InstanceRequest("", UsersManager::class, null, a())) as UsersManager
        val appPreferences = definition.c().a().a(InstanceRequest("", AppPreferences::class, null, a())) as AppPreferences
        val chatsManager = definition.c().a().a(InstanceRequest("", ChatsManager::class, null, a())) as ChatsManager
        val analyticsManager = definition.c().a().a(InstanceRequest("", AnalyticsManager::class, null, a())) as AnalyticsManager
        val commentsManager = definition.c().a().a(InstanceRequest("", CommentsManager::class, null, a())) as CommentsManager
        // The six arguments must stay in constructor order. Swapping two of the same declared type
        // would not be caught at compile time, but all of these differ, so a reorder breaks the
        // build instead.
        return UserProfileViewModel(sessionManager, usersManager, appPreferences, chatsManager, analyticsManager, commentsManager)
    }
}
