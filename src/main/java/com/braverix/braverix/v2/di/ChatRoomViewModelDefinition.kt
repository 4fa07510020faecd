/*
 * Supplies a ChatRoomViewModel to the dependency container. Each invoke fetches six collaborators
 * from the module's instance registry, one request per type, in the order the constructor takes
 * them. It then returns a new view model built from them. The class keeps no fields besides the
 * module definition, so nothing is cached between calls.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.BlockedUsersManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.viewController.chat.ChatRoomViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Holds only the module definition, and reaches the registry through it afresh on every call.
 */
internal class ChatRoomViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, ChatRoomViewModel> {
    override fun invoke(it: ParameterList): ChatRoomViewModel {
        // Lookups run from top to bottom, and each asks for its class with an empty parameter
        // definition. A failure at any step skips the remaining lookups and propagates out of
        // invoke.
        val chatsManager = definition.koinContext.instanceRegistry.resolve<ChatsManager>(InstanceRequest("", ChatsManager::class, null, emptyParameterDefinition()))
        val sessionManager = definition.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()))
        val blockedUsersManager = definition.koinContext.instanceRegistry.resolve<BlockedUsersManager>(InstanceRequest("", BlockedUsersManager::class, null, emptyParameterDefinition()))
        val appPreferences = definition.koinContext.instanceRegistry.resolve<AppPreferences>(InstanceRequest("", AppPreferences::class, null, emptyParameterDefinition()))
        val pushNotificationManager = definition.koinContext.instanceRegistry.resolve<PushNotificationManager>(InstanceRequest("", PushNotificationManager::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        // The six locals are passed by position, so the constructor's parameter order governs this
        // call.
        return ChatRoomViewModel(chatsManager, sessionManager, blockedUsersManager, appPreferences, pushNotificationManager, analyticsManager)
    }
}
