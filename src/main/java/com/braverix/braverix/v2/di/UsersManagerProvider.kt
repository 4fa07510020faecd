/*
 * Requests the UsersService by its class from the Koin instance registry, with an empty parameter
 * definition, and builds a new UsersManager around it on each call. A failed lookup stops the
 * build.
 */
package com.braverix.braverix.v2.di

import com.braverix.braverix.v2.logic.api.UsersService
import com.braverix.braverix.v2.logic.manager.UsersManager

import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterList
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.context.ModuleDefinition

/**
 * Builds a UsersManager over the users service. The ParameterList is not read.
 */
internal class UsersManagerProvider(
    private val definition: ModuleDefinition
) : Function1<ParameterList, UsersManager> {
    override fun invoke(it: ParameterList): UsersManager {
        val usersService = definition.koinContext.instanceRegistry.resolve<UsersService>(InstanceRequest("", UsersService::class, null, emptyParameterDefinition()))
        return UsersManager(usersService)
    }
}
