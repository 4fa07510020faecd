/*
 * Builds a PeopleViewModel for the dependency container. It resolves AppPreferences, a
 * UsersManager and an AnalyticsManager from the module's instance registry and hands the three to
 * the constructor.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.viewController.people.PeopleViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Wraps the module definition, and invoke reaches the instance registry through its Koin context.
 */
internal class PeopleViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, PeopleViewModel> {
    override fun invoke(it: ParameterList): PeopleViewModel {
        // AppPreferences comes from the same registry as the managers and is requested by class
        // with no parameters.
        val appPreferences = definition.koinContext.instanceRegistry.resolve<AppPreferences>(InstanceRequest("", AppPreferences::class, null, emptyParameterDefinition()))
        val usersManager = definition.koinContext.instanceRegistry.resolve<UsersManager>(InstanceRequest("", UsersManager::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        // Argument order must stay in step with the PeopleViewModel constructor.
        return PeopleViewModel(appPreferences, usersManager, analyticsManager)
    }
}
