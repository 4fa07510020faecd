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
import org.koin.core.parameter.a
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds a ChatRoomViewModel from six collaborators, each requested by class. The ParameterList is
 * ignored, so any room identity must reach the view model some other way.
 */
internal class ChatRoomViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, ChatRoomViewModel> {
    override fun invoke(it: ParameterList): ChatRoomViewModel {
        val chatsManager = definition.c().a().a(InstanceRequest("", ChatsManager::class, null, a())) as ChatsManager
        val sessionManager = definition.c().a().a(InstanceRequest("", SessionManager::class, null, a())) as SessionManager
        val blockedUsersManager = definition.c().a().a(InstanceRequest("", BlockedUsersManager::class, null, a())) as BlockedUsersManager
        val appPreferences = definition.c().a().a(InstanceRequest("", AppPreferences::class, null, a())) as AppPreferences
        val pushNotificationManager = definition.c().a().a(InstanceRequest("", PushNotificationManager::class, null, a())) as PushNotificationManager
        val analyticsManager = definition.c().a().a(InstanceRequest("", AnalyticsManager::class, null, a())) as AnalyticsManager
        // Arguments must follow the constructor's order exactly. Every dependency is resolved
        // before construction, so a failed lookup aborts before any view model exists.
        return ChatRoomViewModel(chatsManager, sessionManager, blockedUsersManager, appPreferences, pushNotificationManager, analyticsManager)
    }
}
