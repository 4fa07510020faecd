/*
 * Loads the verification requirement when created and publishes it to resultLiveData, from which
 * the activity picks a finger guide. uploadPhoto submits the bitmap and, on success, requests
 * navigation to the in-progress screen. Both subscriptions are added to disposables, and errors go
 * to defaultErrorHandler.
 */
package com.braverix.braverix.v2.viewController.verification

import android.arch.lifecycle.MutableLiveData
import android.graphics.Bitmap

import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.VerificationManager
import com.braverix.braverix.v2.model.Navigation

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign

class VerificationPhotoUploadViewModel(private val verificationManager: VerificationManager): BaseViewModel() {

    val resultLiveData = MutableLiveData<Int>()

    init {

        disposables += verificationManager
                .generateVerificationRequirement()
                .showingHud()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    resultLiveData.value = it
                }, defaultErrorHandler
                )
    }

    fun uploadPhoto(picture: Bitmap) {

        disposables += verificationManager
                .submitVerificationPhoto(picture)
                .showingHud()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Navigation is requested only after a successful submission; failures stay on
                    // this screen through defaultErrorHandler.
                    startActivityRequests.value = Navigation.verificationInProgress()
                }, defaultErrorHandler
                )
    }
}
