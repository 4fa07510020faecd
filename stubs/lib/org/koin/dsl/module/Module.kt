// Stands in for Koin 1.0 (org.koin.dsl.module), which no registry serves: only the members this app calls.
package org.koin.dsl.module

import org.koin.core.KoinContext
import org.koin.dsl.context.ModuleDefinition

/**
 * A module runs its body anew for each Koin start, against that start's context.
 */
typealias Module = (KoinContext) -> ModuleDefinition

fun module(definition: ModuleDefinition.() -> Unit): Module = { koinContext -> ModuleDefinition(koinContext).apply(definition) }
