/*
 * Builds the Koin dependency graph. Core services, network, manager and view model definitions are
 * grouped into modules and returned together as one list. Dependencies passed through get() are
 * looked up by type when an instance is first needed.
 */
package com.braverix.braverix.v2.di

import android.app.NotificationManager
import android.content.Context
import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.base.interfaces.ForegroundStatusProvider
import com.braverix.braverix.v2.logic.manager.AuthManager
import com.braverix.braverix.v2.logic.manager.BlockedUsersManager
import com.braverix.braverix.v2.logic.manager.CommentsManager
import com.braverix.braverix.v2.logic.manager.FeedbackManager
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.braverix.braverix.v2.model.AppPreferences
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module.Module
import org.koin.dsl.module.module

private val coreModule = module {
    // One shared AppPreferences per container, built from the application context and whatever
    // definition matches its second parameter type.
    single<AppPreferences> { AppPreferences(androidApplication(), get()) }
    factory { androidApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    // A factory reads IdmApplication.instance at each injection, so instance must be set before
    // anything depending on ForegroundStatusProvider is resolved.
    factory { IdmApplication.instance as ForegroundStatusProvider }
}

private val managersModule = module {
    single { SessionManager(get()) }
    single { PushNotificationManager(get(), get(), get(), get(), get(), get(), get(), get()) }
    single { AuthManager(get(), get(), get(), get(), get(), get()) }
    single { UsersManager(get()) }
    single { CommentsManager(get(), get()) }
    single { BlockedUsersManager(get()) }
    single { FeedbackManager(get(), get(), get()) }
}

private val viewModelsModule = module {
    // Passing this@module makes ViewModelsModule add its definitions to this same module.
    ViewModelsModule(this@module)
}


/**
 * Each get() can be satisfied by a definition in any module in this list.
 */
private val modules: List<Module> =
    listOf(
        coreModule,
        networkModule,
        module { AppModulesManagersModule(this@module) },
        viewModelsModule
    )


internal fun getModules(): List<Module> {

    return modules
}
