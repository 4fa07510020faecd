// Stands in for Koin 1.0 (org.koin.core.parameter), which no registry serves: only the members this app calls.
package org.koin.core.parameter

/**
 * The values handed to a definition when it is resolved, in the order they were given.
 */
class ParameterList(vararg val values: Any?)

/**
 * Builds the parameters lazily, at the moment the definition runs.
 */
typealias ParameterDefinition = () -> ParameterList

fun parametersOf(vararg values: Any?) = ParameterList(*values)

fun emptyParameterDefinition(): ParameterDefinition = { ParameterList() }
