package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.viewController.people.PeopleViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.a
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds a PeopleViewModel from preferences and two managers, each requested by class. The
 * ParameterList passed in is never used.
 */
internal class PeopleViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, PeopleViewModel> {
    override fun invoke(it: ParameterList): PeopleViewModel {
        val appPreferences = definition.c().a().a(InstanceRequest("", AppPreferences::class, null, a())) as AppPreferences
        val usersManager = definition.c().a().a(InstanceRequest("", UsersManager::class, null, a())) as UsersManager
        val analyticsManager = definition.c().a().a(InstanceRequest("", AnalyticsManager::class, null, a())) as AnalyticsManager
        // Argument order must stay in step with the PeopleViewModel constructor. A mismatched type
        // fails at the cast.
        return PeopleViewModel(appPreferences, usersManager, analyticsManager)
    }
}
