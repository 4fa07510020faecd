/*
 * Runs the Facebook login for the entrance screen and exposes the Facebook CallbackManager that
 * the activity must feed its activity results into.
 */
package com.braverix.braverix.v2.viewController.onboarding

import android.app.Activity
import com.facebook.CallbackManager
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.FacebookManager
import com.braverix.braverix.v2.model.FacebookLoginCancelledException
import com.braverix.braverix.v2.model.Navigation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign

class EntranceViewModel(
    private val facebookManager: FacebookManager
) : BaseViewModel() {

    fun loginWithFacebook(activity: Activity) {
        // On success it requests navigation to the main activity. Errors go to errorHandler with a
        // predicate that matches only a cancelled Facebook login. The subscription is kept in
        // disposables.
        disposables += facebookManager.loginWithFacebook(activity).showingHud().observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    startActivityRequests.value = Navigation.mainActivity
                },
                errorHandler { it is FacebookLoginCancelledException }
            )
    }

    fun getCallbackManager(): CallbackManager {
        return facebookManager.callbackManager
    }
}
