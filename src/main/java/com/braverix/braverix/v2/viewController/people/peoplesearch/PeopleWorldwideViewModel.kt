/*
 * Starts loading city locations when constructed and publishes the outcome through locations.
 */
package com.braverix.braverix.v2.viewController.people.peoplesearch

import android.arch.lifecycle.MutableLiveData
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.UsersManager
import com.braverix.braverix.v2.model.api.CityLocation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign

class PeopleWorldwideViewModel(usersManager: UsersManager): BaseViewModel() {
    val locations = MutableLiveData<List<CityLocation>>()

    init {
        disposables += usersManager.retrieveLocations()
                        .showingHud()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            locations.value = it
                        }, {
                            // On failure an empty list is published, so the screen is cleared
                            // rather than left stale, and then the shared error handler runs.
                            locations.value = emptyList()

                            defaultErrorHandler(it)
                        })
    }
}
