/*
 * Produces an EditLanguagesViewModel for the dependency container. On each invoke it pulls a
 * SessionManager, a CurrentUserManager, a LanguageService and an AnalyticsManager from the
 * module's instance registry. It builds the view model from those four. The view model therefore
 * gets whatever instances the registry returns, shared or new according to their own
 * registrations.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.service.LanguageService
import com.braverix.braverix.v2.viewController.myprofile.languages.EditLanguagesViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * The wrapped module definition is the only state, and it gives access to the container's context.
 */
internal class EditLanguagesViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, EditLanguagesViewModel> {
    override fun invoke(it: ParameterList): EditLanguagesViewModel {
        val sessionManager = definition.koinContext.instanceRegistry.resolve<SessionManager>(InstanceRequest("", SessionManager::class, null, emptyParameterDefinition()))
        val currentUserManager = definition.koinContext.instanceRegistry.resolve<CurrentUserManager>(InstanceRequest("", CurrentUserManager::class, null, emptyParameterDefinition()))
        // LanguageService is looked up the same way as the managers, by its class alone with no
        // parameters.
        val languageService = definition.koinContext.instanceRegistry.resolve<LanguageService>(InstanceRequest("", LanguageService::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        // Argument order must match the constructor.
        return EditLanguagesViewModel(sessionManager, currentUserManager, languageService, analyticsManager)
    }
}
