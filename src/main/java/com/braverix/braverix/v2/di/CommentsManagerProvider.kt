/*
 * Resolves the CommentsService and then the SessionManager from the Koin instance registry, each
 * by class with empty parameters. It then constructs the CommentsManager from the two of them on
 * every call.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.api.CommentsService
import com.braverix.braverix.v2.logic.manager.CommentsManager
import com.braverix.braverix.v2.logic.manager.SessionManager

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds a CommentsManager from the comments service and the session manager. The ParameterList is
 * not read.
 */
internal class CommentsManagerProvider(
    private val definition: ModuleDefinition
) : Function1<ParameterList, CommentsManager> {
    override fun invoke(it: ParameterList): CommentsManager {
        val commentsService = definition.koinContext.instanceRegistry.resolve<CommentsService>(InstanceRequest("", CommentsService::class, null, emptyParameterDefinition()))
        // The SessionManager is requested by class, like the service, so it is whichever
        // SessionManager instance the registry holds for that type.
        val sessionManager = definition.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()))
        return CommentsManager(commentsService, sessionManager)
    }
}
