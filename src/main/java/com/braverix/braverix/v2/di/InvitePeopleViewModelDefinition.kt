package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.viewController.chat.InvitePeopleViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.a
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds an InvitePeopleViewModel from the chats and analytics managers, requested by class. The
 * ParameterList is not read.
 */
internal class InvitePeopleViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, InvitePeopleViewModel> {
    override fun invoke(it: ParameterList): InvitePeopleViewModel {
        val chatsManager = definition.c().a().a(InstanceRequest("", ChatsManager::class, null, a())) as ChatsManager
        val analyticsManager = definition.c().a().a(InstanceRequest("", AnalyticsManager::class, null, a())) as AnalyticsManager
        // Arguments follow constructor order. A wrong-typed lookup fails at the cast.
        return InvitePeopleViewModel(chatsManager, analyticsManager)
    }
}
