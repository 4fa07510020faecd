/*
 * Resolves the six collaborators of an AuthManager from the Koin context that owns this module
 * definition, and then passes them to the AuthManager constructor. Each lookup is an
 * InstanceRequest for one class with emptyParameterDefinition(), so nothing in the caller's
 * ParameterList reaches any collaborator. The lookups run one after another on every call to
 * invoke. If any lookup throws, the exception reaches the caller and no AuthManager is built.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.api.AuthService
import com.braverix.braverix.v2.logic.api.MyUserService
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AuthManager
import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds an AuthManager from six collaborators, each requested by class. The ParameterList is not
 * read.
 */
internal class AuthManagerProvider(
    private val definition: ModuleDefinition
) : Function1<ParameterList, AuthManager> {
    override fun invoke(it: ParameterList): AuthManager {
        val sessionManager = definition.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()))
        val authService = definition.koinContext.instanceRegistry.resolve<AuthService>(InstanceRequest("", AuthService::class, null, emptyParameterDefinition()))
        val myUserService = definition.koinContext.instanceRegistry.resolve<MyUserService>(InstanceRequest("", MyUserService::class, null, emptyParameterDefinition()))
        val pushNotificationManager = definition.koinContext.instanceRegistry.resolve<PushNotificationManager>(InstanceRequest("", PushNotificationManager::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        val currentUserManager = definition.koinContext.instanceRegistry.resolve<CurrentUserManager>(InstanceRequest("", CurrentUserManager::class, null, emptyParameterDefinition()))
        // A fresh AuthManager comes from every invoke. Whether callers share a single instance
        // depends on how this provider is registered in the module. The arguments follow the
        // constructor's order, which differs from the order of the imports.
        return AuthManager(sessionManager, authService, myUserService, pushNotificationManager, analyticsManager, currentUserManager)
    }
}
