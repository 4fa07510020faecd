package com.braverix.braverix.v2.di

import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext

object KoinJavaUtils {

    @JvmOverloads
    @JvmStatic
    fun <T : Any> getBean(clazz: Class<T>, name: String = ""): T? {
        val kc = clazz.kotlin
        val koinContext = StandAloneContext.a()
        // A blank name looks the definition up by type only
        val definitionKoin = if (name.isNotBlank()) koinContext.b().a(name, kc) else koinContext.b().a(kc)
        // With several matches only the first is used.
        val definition = definitionKoin.firstOrNull()
        return definition?.let {
            koinContext.c().a<Any>(it, emptyParameterDefinition()).c() as? T
        }
    }
}
