// Stands in for Koin 1.0 (org.koin.core.bean), which no registry serves: only the members this app calls.
package org.koin.core.bean

import org.koin.dsl.definition.BeanDefinition
import kotlin.reflect.KClass

/**
 * Every definition loaded by startKoin.
 */
class BeanRegistry {
    private val definitions = ArrayList<BeanDefinition<*>>()

    /**
     * Adds [definition]; one with the same name and type already there is replaced only when the new
     * one allows override, else it is an error.
     */
    fun declare(definition: BeanDefinition<*>) {
        val existing = definitions.firstOrNull { it.name == definition.name && it.clazz == definition.clazz }
        if (existing != null) {
            check(definition.allowOverride) { "Definition $definition tries to override $existing: the type is defined twice" }
            definitions.remove(existing)
        }
        definitions.add(definition)
    }

    fun searchByClass(clazz: KClass<*>): List<BeanDefinition<*>> = definitions.filter { it.clazz == clazz }

    fun searchByNameAndClass(name: String, clazz: KClass<*>): List<BeanDefinition<*>> =
        definitions.filter { it.name == name && it.clazz == clazz }
}
