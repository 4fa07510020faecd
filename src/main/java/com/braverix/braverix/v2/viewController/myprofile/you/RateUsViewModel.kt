/*
 * Saves the user's answer to the rating prompt through FeedbackManager and tells the view on the
 * main thread once the save completes. If the save fails, the error is only logged and no event
 * fires.
 */
package com.braverix.braverix.v2.viewController.myprofile.you

import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.logic.manager.FeedbackManager
import com.braverix.braverix.v2.util.SingleSimpleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

class RateUsViewModel(private val feedbackManager: FeedbackManager) : BaseViewModel() {

    val dismissedEvent = SingleSimpleLiveEvent()
    val reviewedEvent = SingleSimpleLiveEvent()

    fun onPromptDismissed() {
        disposables.add(feedbackManager.updatePromptThreshold()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dismissedEvent.emit()
                }, { Timber.e(it) }))
    }

    fun reviewApp() {
        disposables.add(feedbackManager.markReviewPerformed()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Reviewing also closes the prompt, so both answers share the dismiss path.
                    dismissedEvent.emit()
                    reviewedEvent.emit()
                }, { Timber.e(it) }))
    }

}
