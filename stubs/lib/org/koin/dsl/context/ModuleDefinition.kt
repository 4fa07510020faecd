// Stands in for Koin 1.0 (org.koin.dsl.context), which no registry serves: only the members this app calls.
package org.koin.dsl.context

import org.koin.core.KoinContext
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.ParameterDefinition
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Definition
import org.koin.dsl.definition.Kind

/**
 * The body of one module, built for one Koin start: the definitions it declares and the context
 * they resolve their dependencies from.
 */
class ModuleDefinition(val koinContext: KoinContext) {
    val definitions = ArrayList<BeanDefinition<*>>()

    inline fun <reified T : Any> single(noinline definition: Definition<T>): BeanDefinition<T> =
        BeanDefinition("", T::class, Kind.Single, definition = definition).also { definitions.add(it) }

    inline fun <reified T : Any> factory(noinline definition: Definition<T>): BeanDefinition<T> =
        BeanDefinition("", T::class, Kind.Factory, definition = definition).also { definitions.add(it) }

    inline fun <reified T : Any> get(name: String = "", noinline parameters: ParameterDefinition = emptyParameterDefinition()): T =
        koinContext.instanceRegistry.resolve(InstanceRequest(name, T::class, null, parameters))
}
