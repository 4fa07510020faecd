// Stands in for Koin 1.0 (org.koin.android.ext.android), which no registry serves: only the members this app calls.
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.core.Koin
import org.koin.core.KoinContext
import org.koin.core.bean.BeanRegistry
import org.koin.core.instance.InstanceFactory
import org.koin.core.instance.InstanceRegistry
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import org.koin.dsl.module.Module
import org.koin.standalone.StandAloneContext

/**
 * Starts a new Koin: [application] is defined as Application and as Context, then every module's
 * definitions are loaded. Singles of an earlier start are not carried over.
 */
fun ComponentCallbacks.startKoin(application: Application, modules: List<Module>): Koin {
    val koinContext = KoinContext(InstanceRegistry(BeanRegistry(), InstanceFactory()))
    val beanRegistry = koinContext.instanceRegistry.beanRegistry
    beanRegistry.declare(BeanDefinition("", Application::class, Kind.Single, definition = { application }))
    beanRegistry.declare(BeanDefinition("", Context::class, Kind.Single, definition = { application }))
    modules.forEach { module -> module(koinContext).definitions.forEach { beanRegistry.declare(it) } }
    return Koin(koinContext).also { StandAloneContext.koin = it }
}

/**
 * The [T] of the started Koin, resolved on first use (activities, fragments, services).
 */
inline fun <reified T : Any> ComponentCallbacks.inject(): Lazy<T> = lazy {
    StandAloneContext.getKoin().koinContext.instanceRegistry.resolve<T>(InstanceRequest("", T::class, null, emptyParameterDefinition()))
}
