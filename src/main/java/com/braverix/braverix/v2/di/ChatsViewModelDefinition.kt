/*
 * Creates a ChatsViewModel when the dependency container asks for one. It resolves a ChatsManager
 * and a PushNotificationManager from the module's instance registry and hands them to the
 * constructor in that order.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.braverix.braverix.v2.viewController.chat.ChatsViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Acts as a factory function that takes a parameter list and returns a fresh view model on every
 * invoke.
 */
internal class ChatsViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, ChatsViewModel> {
    override fun invoke(it: ParameterList): ChatsViewModel {
        val chatsManager = definition.koinContext.instanceRegistry.resolve<ChatsManager>(InstanceRequest("", ChatsManager::class, null, emptyParameterDefinition()))
        val pushNotificationManager = definition.koinContext.instanceRegistry.resolve<PushNotificationManager>(InstanceRequest("", PushNotificationManager::class, null, emptyParameterDefinition()))
        return ChatsViewModel(chatsManager, pushNotificationManager)
    }
}
