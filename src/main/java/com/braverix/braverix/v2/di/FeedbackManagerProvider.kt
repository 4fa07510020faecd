/*
 * Resolves three collaborators from the Koin instance registry, each by its class with an empty
 * parameter definition, and builds a FeedbackManager from them on every call. A failed lookup
 * propagates before the constructor runs.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.ChatsManager
import com.braverix.braverix.v2.logic.manager.FeedbackManager
import com.braverix.braverix.v2.model.AppPreferences

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds a FeedbackManager from the chats manager, the preferences and the analytics manager. The
 * ParameterList is not read.
 */
internal class FeedbackManagerProvider(
    private val definition: ModuleDefinition
) : Function1<ParameterList, FeedbackManager> {
    override fun invoke(it: ParameterList): FeedbackManager {
        val chatsManager = definition.koinContext.instanceRegistry.resolve<ChatsManager>(InstanceRequest("", ChatsManager::class, null, emptyParameterDefinition()))
        // AppPreferences is requested like the managers. A FeedbackManager therefore receives the
        // same preferences object that the other providers in this package receive, whenever the
        // registry holds one instance for that type.
        val appPreferences = definition.koinContext.instanceRegistry.resolve<AppPreferences>(InstanceRequest("", AppPreferences::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        return FeedbackManager(chatsManager, appPreferences, analyticsManager)
    }
}
