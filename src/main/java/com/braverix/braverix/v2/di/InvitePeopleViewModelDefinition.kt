/*
 * Builds an InvitePeopleViewModel on request from the dependency container. It fetches a
 * ChatsManager and an AnalyticsManager from the module's instance registry and passes them to the
 * constructor.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.viewController.chat.InvitePeopleViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Stores the module definition so each invoke can reach the registry through its context.
 */
internal class InvitePeopleViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, InvitePeopleViewModel> {
    override fun invoke(it: ParameterList): InvitePeopleViewModel {
        // Looked up by class with no parameters. An exception here ends invoke before the view
        // model exists.
        val chatsManager = definition.koinContext.instanceRegistry.resolve<ChatsManager>(InstanceRequest("", ChatsManager::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        // Arguments follow constructor order.
        return InvitePeopleViewModel(chatsManager, analyticsManager)
    }
}
