/*
 * Creates a PeopleNearbyViewModel when the dependency container requests it. Each call resolves a
 * UsersManager, a SessionManager, a ChatsManager and an AnalyticsManager from the module's
 * instance registry, in that order. It passes them to the constructor in the same order.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.viewController.people.PeopleNearbyViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Keeps the module definition as its only field, so no resolved instances are held between calls.
 */
internal class PeopleNearbyViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, PeopleNearbyViewModel> {
    override fun invoke(it: ParameterList): PeopleNearbyViewModel {
        // Each request names only the class and passes no parameters, leaving the registry to
        // decide which instance is returned.
        val usersManager = definition.koinContext.instanceRegistry.resolve<UsersManager>(InstanceRequest("", UsersManager::class, null, emptyParameterDefinition()))
        val sessionManager = definition.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()))
        val chatsManager = definition.koinContext.instanceRegistry.resolve<ChatsManager>(InstanceRequest("", ChatsManager::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        return PeopleNearbyViewModel(usersManager, sessionManager, chatsManager, analyticsManager)
    }
}
