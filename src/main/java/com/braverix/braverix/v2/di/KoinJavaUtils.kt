package com.braverix.braverix.v2.di

import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext

object KoinJavaUtils {

    @JvmOverloads
    @JvmStatic
    fun <T : Any> getBean(clazz: Class<T>, name: String = ""): T? {
        val kc = clazz.kotlin
        val koinContext = StandAloneContext.getKoin()
        // A blank name looks the definition up by type only
        val definitionKoin = if (name.isNotBlank()) koinContext.beanRegistry.searchByNameAndClass(name, kc) else koinContext.beanRegistry.searchByClass(kc)
        // With several matches only the first is used.
        val definition = definitionKoin.firstOrNull()
        return definition?.let {
            koinContext.instanceFactory.retrieveInstance<Any>(it, emptyParameterDefinition()).value as? T
        }
    }
}
