package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.BlockedUsersManager
import com.braverix.braverix.v2.viewController.myprofile.BlockedUsersViewModel

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.a
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds a BlockedUsersViewModel from two collaborators requested by class. The incoming
 * ParameterList is ignored.
 */
internal class BlockedUsersViewModelDefinition(
    private val definition: ModuleDefinition
) : Function1<ParameterList, BlockedUsersViewModel> {
    override fun invoke(it: ParameterList): BlockedUsersViewModel {
        val blockedUsersManager = definition.c().a().a(InstanceRequest("", BlockedUsersManager::class, null, a())) as BlockedUsersManager
        val analyticsManager = definition.c().a().a(InstanceRequest("", AnalyticsManager::class, null, a())) as AnalyticsManager
        // Arguments follow constructor order. A cast fails at runtime if either lookup yields the
        // wrong type.
        return BlockedUsersViewModel(blockedUsersManager, analyticsManager)
    }
}
