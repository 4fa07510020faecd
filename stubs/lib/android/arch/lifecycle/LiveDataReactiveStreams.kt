/*
 * Stand-in for android.arch.lifecycle.LiveDataReactiveStreams (android.arch.lifecycle:reactivestreams),
 * which no registry here serves. Only fromPublisher, the one member the app calls, is written.
 */
package android.arch.lifecycle

import android.os.Handler
import android.os.Looper
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.util.concurrent.atomic.AtomicReference

object LiveDataReactiveStreams {

    /**
     * A LiveData that subscribes to [publisher] while it has active observers and cancels the
     * subscription when it has none. Items are posted to the main thread. An error from the
     * publisher is rethrown on the main thread, since LiveData has no error channel.
     */
    @JvmStatic
    fun <T> fromPublisher(publisher: Publisher<T>): LiveData<T> = PublisherLiveData(publisher)

    private class PublisherLiveData<T>(private val publisher: Publisher<T>) : LiveData<T>() {

        private val subscriber = AtomicReference<LiveDataSubscriber>()

        override fun onActive() {
            super.onActive()
            val s = LiveDataSubscriber()
            subscriber.set(s)
            publisher.subscribe(s)
        }

        override fun onInactive() {
            super.onInactive()
            subscriber.getAndSet(null)?.cancel()
        }

        inner class LiveDataSubscriber : AtomicReference<Subscription>(), Subscriber<T> {

            @Volatile private var cancelled = false

            override fun onSubscribe(s: Subscription) {
                if (!cancelled && compareAndSet(null, s)) {
                    s.request(Long.MAX_VALUE)
                } else {
                    s.cancel()
                }
            }

            override fun onNext(item: T) {
                postValue(item)
            }

            override fun onError(ex: Throwable) {
                subscriber.compareAndSet(this, null)
                Handler(Looper.getMainLooper()).post {
                    throw RuntimeException("LiveData does not handle errors. Errors from publishers should be handled upstream and propagated as state", ex)
                }
            }

            override fun onComplete() {
                subscriber.compareAndSet(this, null)
            }

            fun cancel() {
                cancelled = true
                get()?.cancel()
            }
        }
    }
}
