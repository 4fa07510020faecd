// Stands in for Koin 1.0 (org.koin.core.instance), which no registry serves: only the members this app calls.
package org.koin.core.instance

import org.koin.core.bean.BeanRegistry
import org.koin.core.parameter.ParameterDefinition
import org.koin.dsl.definition.BeanDefinition
import org.koin.dsl.definition.Kind
import kotlin.reflect.KClass

/**
 * A lookup: by [name] and [clazz] when a name is given, else by [clazz] alone. Scopes are not
 * supported here, so [scope] must be null.
 */
class InstanceRequest(
    val name: String = "",
    val clazz: KClass<*>,
    val scope: Any? = null,
    val parameters: ParameterDefinition
) {
    init {
        require(scope == null) { "Koin stand-in: scopes are not supported (request for ${clazz.java.name})" }
    }
}

/**
 * A built instance; [created] tells whether this retrieval built it.
 */
class Instance<T>(val value: T, val created: Boolean)

/**
 * Builds instances: a Single once and then from its cache, a Factory on every call.
 */
class InstanceFactory {
    private val singles = HashMap<BeanDefinition<*>, Any?>()

    @Suppress("UNCHECKED_CAST")
    fun <T> retrieveInstance(definition: BeanDefinition<*>, parameters: ParameterDefinition): Instance<T> =
        when (definition.kind) {
            Kind.Factory -> Instance(definition.definition(parameters()) as T, true)
            Kind.Single -> synchronized(this) {
                if (singles.containsKey(definition)) {
                    Instance(singles[definition] as T, false)
                } else {
                    val value = definition.definition(parameters())
                    singles[definition] = value
                    Instance(value as T, true)
                }
            }
        }
}

class InstanceRegistry(val beanRegistry: BeanRegistry, val instanceFactory: InstanceFactory) {

    /**
     * Finds the one definition the request names and returns its instance; no definition, or more
     * than one, is an error naming the type.
     */
    fun <T> resolve(request: InstanceRequest): T {
        val type = request.clazz.java.name
        val found = if (request.name.isNotEmpty()) beanRegistry.searchByNameAndClass(request.name, request.clazz)
        else beanRegistry.searchByClass(request.clazz)
        val what = if (request.name.isNotEmpty()) "type '$type' named '${request.name}'" else "type '$type'"
        val definition = when (found.size) {
            0 -> throw IllegalStateException("No definition found for $what: is its module loaded by startKoin?")
            1 -> found[0]
            else -> throw IllegalStateException("Several definitions found for $what: $found")
        }
        return instanceFactory.retrieveInstance<T>(definition, request.parameters).value
    }
}
