/*
 * Serves as the process-wide application object. It exposes itself through a static instance,
 * remembers the current activity and whether the process is in the foreground, and owns the Volley
 * request queue and image loader. onCreate sets up RxJava schedulers and error handling, Realm,
 * Koin and ThreeTen. It then registers itself with ProcessLifecycleOwner, so its ON_START and
 * ON_STOP handlers flip the foreground flag. Requests go through addToRequestQueue, which tags
 * each one and sets its retry policy before queueing it on the lazily built queue.
 */
package com.braverix.braverix.v2

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ProcessLifecycleOwner
import android.graphics.Bitmap
import android.os.Looper
import android.support.multidex.MultiDexApplication
import android.util.LruCache
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley
import com.braverix.braverix.v2.base.interfaces.ForegroundStatusProvider
import com.braverix.braverix.v2.di.getModules
import com.braverix.braverix.v2.logic.manager.IdmRealmMigration
import com.braverix.braverix.v2.util.uncaughtRxErrorHandler
import com.jakewharton.threetenabp.AndroidThreeTen
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.realm.Realm
import io.realm.RealmConfiguration
import org.koin.android.ext.android.startKoin
import timber.log.Timber
import java.lang.ref.WeakReference

class IdmApplication : MultiDexApplication(), LifecycleObserver, ForegroundStatusProvider {

    companion object {
        private var requestTag = "IDM"
        /**
         * Assigned at the start of onCreate; calling getInstance before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: IdmApplication
            private set

        val TAG get() = requestTag
    }


    /**
     * Held weakly so a finished activity can still be garbage collected. getCurrentActivity then
     * returns null, as it does before any activity is set or after null is passed in.
     */
    private var currentActivity: WeakReference<Activity>? = null

    /**
     * Starts false and becomes true only on the first process ON_START event.
     */
    private var inForeground: Boolean = false

    fun getCurrentActivity() = currentActivity?.get()

    fun setCurrentActivity(activity: Activity?) {
        currentActivity = if (activity != null) {
            WeakReference(activity)
        } else {
            null
        }
    }

    /**
     * Allow to check if app is in foreground.
     */
    override fun isInForeground() = inForeground

    /**
     * Let know app whether it went to foreground or background.
     */
    override fun setInForeground(foreground: Boolean) {
        inForeground = foreground
    }

    /**
     * Volley's request queue and image loader.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(applicationContext, HurlStack()) }

    val imageLoader by lazy {
        ImageLoader(
                requestQueue,
                object : ImageLoader.ImageCache {
                    // LruCache counts each entry as one by default, so at most 10 bitmaps are kept
                    // and the least recently used one is evicted first.
                    private val cache = LruCache<String, Bitmap>(10)

                    override fun getBitmap(url: String?): Bitmap? {
                        return cache.get(url)

                    }

                    override fun putBitmap(url: String, bitmap: Bitmap) {
                        cache.put(url, bitmap)
                    }
                }
        )
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        req.setTag(requestTag)
        // Each request gets a 20,000 ms initial timeout and keeps Volley's default retry count and
        // backoff multiplier. The queue itself is built on first use here or by imageLoader.
        req.setRetryPolicy(
                DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        )
        requestQueue.add(req)
    }

    /**
     * These are process-level events: ON_START arrives when the first activity starts, and ON_STOP
     * arrives after the last one stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStarted() {
        Timber.d("App lifecycle: Started")
        setInForeground(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStopped() {
        Timber.d("App lifecycle: Stopped")
        setInForeground(false)
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the other setup steps, so getInstance works from any code they trigger.
        instance = this

        // Tell RxAndroid to use an asynchronous main thread scheduler.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { AndroidSchedulers.from(Looper.getMainLooper(), true) }

        // Setup of global RxJava error handler.
        RxJavaPlugins.setErrorHandler(uncaughtRxErrorHandler::invoke)

        // Setup Realm
        Realm.init(this)
        // Realm.init must run before this line. Moving to schema version 11 relies on
        // IdmRealmMigration to upgrade databases written with an older version.
        Realm.setDefaultConfiguration(RealmConfiguration
                .Builder()
                .schemaVersion(11)
                .migration(IdmRealmMigration)
                .build()
        )

        // Setup dependency injection with Koin.
        startKoin(this, getModules())

        // AndroidThreeTen needs to be setup
        AndroidThreeTen.init(this)

        // Enables the monitoring of app start/stop.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

}
