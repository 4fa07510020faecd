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
internal class EntranceViewModelDefinition(private val ModuleDefinition: ModuleDefinition) : Function1<ParameterList, EntranceViewModel> {
    /**
     * Parameters is ignored, so any value passed at resolve time has no effect on the view model.
     */
    override fun invoke(Parameters: ParameterList): EntranceViewModel {
        // Each call creates a new EntranceViewModel. All of them share the single FacebookManager
        // registered in AppModulesManagersModule.
        return EntranceViewModel(ModuleDefinition.koinContext.instanceRegistry.resolve<FacebookManager>(InstanceRequest("", FacebookManager::class, null, emptyParameterDefinition()) ) ) }
}
