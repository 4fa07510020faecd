// Stands in for Koin 1.0 (org.koin.standalone), which no registry serves: only the members this app calls.
package org.koin.standalone

import org.koin.core.Koin
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition

/**
 * Holds the Koin started last.
 */
object StandAloneContext {
    internal var koin: Koin? = null

    fun getKoin(): Koin = koin ?: throw IllegalStateException("Koin is not started: call startKoin first")
}

/**
 * A class outside Android's components that takes its dependencies from the started Koin.
 */
interface KoinComponent

inline fun <reified T : Any> KoinComponent.inject(): Lazy<T> = lazy {
    StandAloneContext.getKoin().koinContext.instanceRegistry.resolve<T>(InstanceRequest("", T::class, null, emptyParameterDefinition()))
}
