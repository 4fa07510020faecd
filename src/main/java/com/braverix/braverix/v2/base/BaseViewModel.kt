/*
 * A base view model that exposes screen events (alerts, finish, activity launches and HUD
 * visibility) as LiveData for the hosting screen to observe. The showingHud extensions send a show
 * request when an Rx chain is subscribed and a hide request when it ends. The init pipeline
 * filters those requests before they reach showingHudState. errorHandler builds a Throwable
 * consumer that turns failures into alert events. Every subscription added to disposables,
 * including the HUD pipeline, is dropped in onCleared.
 */
package com.braverix.braverix.v2.base

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.BraverixException
import com.braverix.braverix.v2.model.NetworkProblemException
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.util.SingleLiveEvent
import com.braverix.braverix.v2.util.SingleSimpleLiveEvent

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

abstract class BaseViewModel : ViewModel() {

    private val showingHudSubject: PublishSubject<HudRequest> = PublishSubject.create<HudRequest>()

    protected val disposables = CompositeDisposable()

    private val showingHud = MutableLiveData<Boolean>()

    val alertEvent: SingleLiveEvent<AlertConfig> = SingleLiveEvent()

    val showingHudState: LiveData<Boolean> = showingHud

    val finishEvent = SingleSimpleLiveEvent()

    val startActivityRequests: MutableLiveData<StartActivityRequest<*>> = SingleLiveEvent()

    init {
        // A throttled "show" request only passes if no other request follows within 2 seconds
        showingHudSubject.debounce { (should, throttled) ->
            if (should) {
                // debounce drops a pending item when another arrives before its selector emits. A
                // throttled show therefore reaches the HUD only if no hide follows within 2 s, so
                // operations faster than that never show it, while hides and unthrottled shows
                // pass at once.
                if (throttled) {
                    Observable.just(true).delay(2, TimeUnit.SECONDS)
                } else {
                    Observable.just(true)
                }
            } else {
                Observable.just(false)
            }
        }
        .map { it.show }
        .subscribe { showingHud.postValue(it) }
        .addTo(disposables)
    }

    /**
     * Wraps a Completable so the HUD is requested on subscribe; doFinally sends the hide on
     * completion, error or disposal alike.
     */
    fun Completable.showingHud(throttled: Boolean = true) = this
            .doOnSubscribe { showingHudSubject.onNext(HudRequest(true, throttled)) }
            .doFinally { showingHudSubject.onNext(HudRequest(false, throttled)) }

    /**
     * only lets the HUD hide at a chosen item, for example the first result, while the
     * stream keeps running; doFinally still sends a second hide when the stream ends.
     */
    fun <T> Observable<T>.showingHud(throttled: Boolean = true,
                                     only: (T) -> Boolean = { false }): Observable<T> =
            this
                    .doOnSubscribe { showingHudSubject.onNext(HudRequest(true, throttled)) }
                    .doOnNext {
                        if (only(it)) showingHudSubject.onNext(HudRequest(false, throttled))
                    }
                    .doFinally { showingHudSubject.onNext(HudRequest(false, throttled)) }

    /**
     * Same show-on-subscribe and hide-in-doFinally pairing as the Completable version, applied to
     * a Single. isCancellable is the throttled flag: such a show is cancelled by a hide within 2 s.
     */
    fun <T> Single<T>.showingHud(isCancellable: Boolean = true) = this
            .doOnSubscribe { showingHudSubject.onNext(HudRequest(true, isCancellable)) }
            .doFinally { showingHudSubject.onNext(HudRequest(false, isCancellable)) }

    val defaultErrorHandler get() = errorHandler()

    /**
     * Network problems always show the connection alert and never reach handler. For other errors,
     * handler returning true means it consumed the error. Otherwise the error is logged and the
     * BraverixException message is shown, or the generic message for any other type.
     */
    fun errorHandler(handler: ((Throwable) -> Boolean)? = null): (Throwable) -> Unit {
        return { err ->
            if (err is NetworkProblemException) {
                requestAlert(Text(R.string.error_connection_problem),
                        Text(R.string.error),
                        Text(R.string.ok))
            } else {

                // First try the "handler" hook
                val handled = handler?.invoke(err) ?: false

                // Not handled? Then let's show the relevant error message
                if (!handled) {
                    timber.log.Timber.e(err, "Received some other error type")
                    if (err is BraverixException) {
                        requestAlert(err.errorMessage)
                    }
                    else {
                        showGenericError()
                    }
                }
            }
        }
    }

    protected fun startActivity(request: StartActivityRequest<*>) {
        // setValue must run on the main thread, unlike the postValue used for alerts.
        startActivityRequests.value = request
    }

    protected fun requestAlert(message: Text, title: Text = Text(R.string.error), buttonText: Text = Text(R.string.ok)) {
        // postValue can be called from any thread, so error handlers running on Rx worker threads
        // can raise alerts.
        alertEvent.postValue(AlertConfig(title, message, buttonText))
    }

    protected fun fireFinish() {
        finishEvent.emit()
    }

    protected fun showGenericError() {
        requestAlert(Text(R.string.error_generic))
    }

    override fun onCleared() {
        super.onCleared()
        // This also ends the HUD debounce subscription created in init.
        disposables.clear()
    }
}
