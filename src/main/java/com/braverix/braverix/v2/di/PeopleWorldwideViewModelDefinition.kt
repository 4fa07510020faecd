/*
 * Provides a PeopleWorldwideViewModel to the dependency container. Invoke resolves a single
 * UsersManager from the module's instance registry and passes it to the constructor.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.viewController.people.peoplesearch.PeopleWorldwideViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Each invoke returns a new view model built around whatever UsersManager the registry hands back.
 */
internal class PeopleWorldwideViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, PeopleWorldwideViewModel> {
    override fun invoke(it: ParameterList): PeopleWorldwideViewModel {
        val usersManager = definition.koinContext.instanceRegistry.resolve<UsersManager>(InstanceRequest("", UsersManager::class, null, emptyParameterDefinition()))
        return PeopleWorldwideViewModel(usersManager)
    }
}
