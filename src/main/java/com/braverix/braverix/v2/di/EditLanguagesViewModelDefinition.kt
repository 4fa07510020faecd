package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.CurrentUserManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.service.LanguageService
import com.braverix.braverix.v2.viewController.myprofile.languages.EditLanguagesViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.a
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds an EditLanguagesViewModel for the module by requesting each of its four collaborators by
 * class. The ParameterList passed in is never read, so callers cannot supply any of these
 * dependencies themselves.
 */
internal class EditLanguagesViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, EditLanguagesViewModel> {
    override fun invoke(it: ParameterList): EditLanguagesViewModel {
        val sessionManager = definition.c().a().a(InstanceRequest("", SessionManager::class, null, a())) as SessionManager
        val currentUserManager = definition.c().a().a(InstanceRequest("", CurrentUserManager::class, null, a())) as CurrentUserManager
        val languageService = definition.c().a().a(InstanceRequest("", LanguageService::class, null, a())) as LanguageService
        val analyticsManager = definition.c().a().a(InstanceRequest("", AnalyticsManager::class, null, a())) as AnalyticsManager
        // Argument order must match the constructor. Each cast fails at runtime if the lookup
        // returns an instance of another type.
        return EditLanguagesViewModel(sessionManager, currentUserManager, languageService, analyticsManager)
    }
}
