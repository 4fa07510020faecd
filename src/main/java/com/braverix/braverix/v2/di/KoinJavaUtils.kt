/*
 * Lets Java code fetch Koin instances by class, optionally narrowed by name, returning the first
 * matching definition's instance or null.
 */
package com.braverix.braverix.v2.di

import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext

object KoinJavaUtils {

    /**
     * Generates a class-only overload and a static method, so Java calls it without a name or
     * INSTANCE.
     */
    @JvmOverloads
    @JvmStatic
    fun <T : Any> getBean(clazz: Class<T>, name: String = ""): T? {
        val kClass = clazz.kotlin
        val koin = StandAloneContext.getKoin()
        // A blank name looks the definition up by type only
        val definitions = if (name.isNotBlank()) koin.beanRegistry.searchByNameAndClass(name, kClass) else koin.beanRegistry.searchByClass(kClass)
        val definition = definitions.firstOrNull()
        return definition?.let {
            koin.instanceFactory.retrieveInstance<Any>(it, emptyParameterDefinition()).value as? T
        }
    }
}
