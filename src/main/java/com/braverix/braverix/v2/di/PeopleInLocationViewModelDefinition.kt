/*
 * Supplies a PeopleInLocationViewModel to the dependency container. Invoke resolves a
 * UsersManager, a ChatsManager and an AnalyticsManager from the module's instance registry, one
 * request per class. It then constructs the view model from them in that order.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.viewController.people.peoplesearch.PeopleInLocationViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Implements Function1 so the container can call it like a factory lambda, receiving a new view
 * model per call.
 */
internal class PeopleInLocationViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, PeopleInLocationViewModel> {
    override fun invoke(it: ParameterList): PeopleInLocationViewModel {
        val usersManager = definition.koinContext.instanceRegistry.resolve<UsersManager>(InstanceRequest("", UsersManager::class, null, emptyParameterDefinition()))
        val chatsManager = definition.koinContext.instanceRegistry.resolve<ChatsManager>(InstanceRequest("", ChatsManager::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        // The constructor receives the three resolved instances by position, in the same order
        // they were fetched.
        return PeopleInLocationViewModel(usersManager, chatsManager, analyticsManager)
    }
}
