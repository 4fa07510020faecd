/*
 * Looks up AppPreferences by its class in the Koin instance registry, with empty parameters, and
 * hands it to a new SessionManager on every invoke. If the lookup throws, that failure reaches the
 * caller.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.model.AppPreferences

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds the SessionManager over the shared AppPreferences. The ParameterList is not read.
 */
internal class SessionManagerProvider(
    private val definition: ModuleDefinition
) : Function1<ParameterList, SessionManager> {
    override fun invoke(it: ParameterList): SessionManager {
        val appPreferences = definition.koinContext.instanceRegistry.resolve<AppPreferences>(InstanceRequest("", AppPreferences::class, null, emptyParameterDefinition()))
        return SessionManager(appPreferences)
    }
}
