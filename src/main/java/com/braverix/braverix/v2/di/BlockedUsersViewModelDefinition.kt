/*
 * Builds a BlockedUsersViewModel for the dependency container: invoke looks up a
 * BlockedUsersManager and an AnalyticsManager in the module's instance registry, then passes both
 * to the constructor.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.BlockedUsersManager
import com.braverix.braverix.v2.viewController.myprofile.BlockedUsersViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Wraps the module definition so each invoke can reach the registry it owns.
 */
internal class BlockedUsersViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, BlockedUsersViewModel> {
    override fun invoke(it: ParameterList): BlockedUsersViewModel {
        // Each lookup asks the registry by class alone, with no parameters. If one throws, the
        // exception leaves invoke and no view model is built.
        val blockedUsersManager = definition.koinContext.instanceRegistry.resolve<BlockedUsersManager>(InstanceRequest("", BlockedUsersManager::class, null, emptyParameterDefinition()))
        val analyticsManager = definition.koinContext.instanceRegistry.resolve<AnalyticsManager>(InstanceRequest("", AnalyticsManager::class, null, emptyParameterDefinition()))
        // Arguments follow constructor order.
        return BlockedUsersViewModel(blockedUsersManager, analyticsManager)
    }
}
