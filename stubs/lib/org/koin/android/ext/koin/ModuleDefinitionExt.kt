// Stands in for Koin 1.0 (org.koin.android.ext.koin), which no registry serves: only the members this app calls.
package org.koin.android.ext.koin

import android.app.Application
import android.content.Context
import org.koin.dsl.context.ModuleDefinition

/**
 * The Application given to startKoin.
 */
fun ModuleDefinition.androidApplication(): Application = get()

/**
 * The Context given to startKoin (the Application).
 */
fun ModuleDefinition.androidContext(): Context = get()
