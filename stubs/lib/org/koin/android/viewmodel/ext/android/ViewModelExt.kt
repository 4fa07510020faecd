// Stands in for Koin 1.0 (org.koin.android.viewmodel.ext.android), which no registry serves: only the members this app calls.
package org.koin.android.viewmodel.ext.android

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelStoreOwner
import android.support.v4.app.Fragment
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.standalone.StandAloneContext
import kotlin.reflect.KClass

/**
 * The [T] kept in this activity's or fragment's own ViewModelStore, built by Koin the first time.
 */
inline fun <reified T : ViewModel> ViewModelStoreOwner.viewModel(): Lazy<T> = lazy { getViewModel(this, T::class) }

/**
 * The [T] kept in the store of [from] (the host activity by default), so the activity and its
 * fragments share one instance.
 */
inline fun <reified T : ViewModel> Fragment.sharedViewModel(
    noinline from: () -> ViewModelStoreOwner = { activity as ViewModelStoreOwner }
): Lazy<T> = lazy { getViewModel(from(), T::class) }

fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, clazz: KClass<T>): T =
    ViewModelProvider(owner.viewModelStore, object : ViewModelProvider.Factory {
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
            StandAloneContext.getKoin().koinContext.instanceRegistry.resolve(InstanceRequest("", modelClass.kotlin, null, emptyParameterDefinition()))
    }).get(clazz.java)
