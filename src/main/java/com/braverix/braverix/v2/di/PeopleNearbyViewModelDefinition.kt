package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.viewController.people.PeopleNearbyViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.a
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds a PeopleNearbyViewModel from four collaborators requested by class. The incoming
 * ParameterList is never read.
 */
internal class PeopleNearbyViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, PeopleNearbyViewModel> {
    override fun invoke(it: ParameterList): PeopleNearbyViewModel {
        val usersManager = definition.c().a().a(InstanceRequest("", UsersManager::class, null, a())) as UsersManager
        val sessionManager = definition.c().a().a(InstanceRequest("", SessionManager::class, null, a())) as SessionManager
        val chatsManager = definition.c().a().a(InstanceRequest("", ChatsManager::class, null, a())) as ChatsManager
        val analyticsManager = definition.c().a().a(InstanceRequest("", AnalyticsManager::class, null, a())) as AnalyticsManager
        // Note the order: users before session, unlike the other factories here, to match this
        // constructor.
        return PeopleNearbyViewModel(usersManager, sessionManager, chatsManager, analyticsManager)
    }
}
