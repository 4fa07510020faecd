package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.FacebookManager
import com.braverix.braverix.v2.viewController.onboarding.EntranceViewModel
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds an [EntranceViewModel] from the registered [FacebookManager].
 */
internal class EntranceViewModelDefinition(private val definition: ModuleDefinition) : Function1<ParameterList, EntranceViewModel> {
    /**
     * The parameter list is ignored, so values passed at resolve time do not reach the view model.
     */
    override fun invoke(it: ParameterList): EntranceViewModel {
        // Each call creates a new EntranceViewModel. All of them share the single FacebookManager
        // registered in AppModulesManagersModule.
        return EntranceViewModel(definition.koinContext.instanceRegistry.resolve<FacebookManager>(InstanceRequest("", FacebookManager::class, null, emptyParameterDefinition()) ) ) }
}
