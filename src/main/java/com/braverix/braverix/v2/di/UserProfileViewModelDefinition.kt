/*
 * Supplies a UserProfileViewModel to the dependency container. Invoke resolves six collaborators
 * from the module's instance registry: session, users, preferences, chats, analytics and comments,
 * with one request per class. It passes them to the constructor in that fetch order.
 */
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
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Holds the module definition as its only state and reaches the registry through it on each call.
 */
internal class UserProfileViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, UserProfileViewModel> {
    override fun invoke(it: ParameterList): UserProfileViewModel {
        // Requests run from top to bottom. If any one throws, the later lookups are skipped and
        // the exception leaves invoke without a view model.
        val sessionManager = definition.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()))
        val usersManager = definition.koinContext.instanceRegistry.resolve<UsersManager>(InstanceRequest("", UsersManager::class, null, emptyParameterDefinition()))
        val appPreferences = definition.koinContext.instanceRegistry.resolve<AppPreferences>(InstanceRequest("", AppPreferences::class, null, emptyParameterDefinition()))
        val chatsManager = definition.koinContext.instanceRegistry.resolve<ChatsManager>(InstanceRequest("", ChatsManager::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        val commentsManager = definition.koinContext.instanceRegistry.resolve<CommentsManager>(InstanceRequest("", CommentsManager::class, null, emptyParameterDefinition()))
        // CommentsManager is fetched last and is also the last constructor argument, so fetch
        // order and argument order agree throughout.
        return UserProfileViewModel(sessionManager, usersManager, appPreferences, chatsManager, analyticsManager, commentsManager)
    }
}
