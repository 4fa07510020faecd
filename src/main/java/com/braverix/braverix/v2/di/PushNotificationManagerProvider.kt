/*
 * Resolves, one at a time, the eight objects the PushNotificationManager constructor needs, using
 * the Koin context tied to this module definition. Each lookup is an InstanceRequest for one class
 * with emptyParameterDefinition(). The list mixes the app's own services and managers, an Android
 * system service and a Jackson ObjectMapper. The results are passed positionally in the
 * constructor's order. Any lookup that throws stops the build at that point.
 */
package com.braverix.braverix.v2.di

import android.app.NotificationManager
import com.braverix.braverix.v2.base.interfaces.ForegroundStatusProvider
import com.braverix.braverix.v2.logic.api.MyUserService
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.braverix.braverix.v2.model.AppPreferences
import com.fasterxml.jackson.databind.ObjectMapper

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds the PushNotificationManager from its eight collaborators, each requested by class. The
 * ParameterList is not read.
 */
internal class PushNotificationManagerProvider(
    private val definition: ModuleDefinition
) : Function1<ParameterList, PushNotificationManager> {
    override fun invoke(it: ParameterList): PushNotificationManager {
        val myUserService = definition.koinContext.instanceRegistry.resolve<MyUserService>(InstanceRequest("", MyUserService::class, null, emptyParameterDefinition()))
        val appPreferences = definition.koinContext.instanceRegistry.resolve<AppPreferences>(InstanceRequest("", AppPreferences::class, null, emptyParameterDefinition()))
        val sessionManager = definition.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        // The Android NotificationManager is found through the registry by its class, just like
        // the app's own types. That lookup succeeds only if some module binds an instance of it.
        val notificationManager = definition.koinContext.instanceRegistry.resolve<NotificationManager>(InstanceRequest("", NotificationManager::class, null, emptyParameterDefinition()))
        val foregroundStatusProvider = definition.koinContext.instanceRegistry.resolve<ForegroundStatusProvider>(InstanceRequest("", ForegroundStatusProvider::class, null, emptyParameterDefinition()))
        // ChatsManager is resolved here as well, so building this manager also pulls in everything
        // that ChatsManager's own definition needs.
        val chatsManager = definition.koinContext.instanceRegistry.resolve<ChatsManager>(InstanceRequest("", ChatsManager::class, null, emptyParameterDefinition()))
        val objectMapper = definition.koinContext.instanceRegistry.resolve<ObjectMapper>(InstanceRequest("", ObjectMapper::class, null, emptyParameterDefinition()))
        // A new PushNotificationManager is made on each invoke. Reuse of a single instance depends
        // on how the module registers this provider.
        return PushNotificationManager(myUserService, appPreferences, sessionManager, analyticsManager, notificationManager, foregroundStatusProvider, chatsManager, objectMapper)
    }
}
