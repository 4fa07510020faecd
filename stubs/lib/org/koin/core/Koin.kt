// Stands in for Koin 1.0 (org.koin.core), which no registry serves: only the members this app calls.
package org.koin.core

import org.koin.core.instance.InstanceRegistry

/**
 * The container of one Koin start: its definitions and the instances built from them.
 */
class KoinContext(val instanceRegistry: InstanceRegistry)

class Koin(val koinContext: KoinContext) {
    val beanRegistry get() = koinContext.instanceRegistry.beanRegistry
    val instanceFactory get() = koinContext.instanceRegistry.instanceFactory
}
