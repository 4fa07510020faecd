// Stands in for Koin 1.0 (org.koin.dsl.definition), which no registry serves: only the members this app calls.
package org.koin.dsl.definition

import org.koin.core.parameter.ParameterList
import kotlin.reflect.KClass

typealias Definition<T> = (ParameterList) -> T

/**
 * Single: built once per Koin start and then shared. Factory: built anew on every resolve.
 */
enum class Kind { Single, Factory }

/**
 * How to build the type [clazz]. An empty [name] is the unnamed default binding of that type.
 * [isEager] is kept as given: this stand-in builds every bean on first resolve.
 */
class BeanDefinition<out T>(
    val name: String = "",
    val clazz: KClass<*>,
    val kind: Kind,
    val isEager: Boolean = false,
    val allowOverride: Boolean = false,
    val definition: Definition<T>
) {
    override fun toString() = "${kind.name}[${if (name.isEmpty()) "" else "name='$name', "}class=${clazz.java.name}]"
}
