/*
 * Provides a base activity that sets an optional layout, launches activities from
 * StartActivityRequest objects, and shows in-app notifications as a popup at the top of the
 * screen. While the activity is started, it listens on the main thread to the push manager's
 * in-app notification stream. Each notification inflates a popup, binds its picture and texts,
 * opens its action on tap and schedules its dismissal. The stream's subscriptions go into one
 * CompositeDisposable, which onStop handles when notifications are enabled; pending dismissals go
 * into another, which onDestroy clears, dismissing their popups.
 */
package com.braverix.braverix.v2.base

import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.manager.push.InAppNotification
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.braverix.braverix.v2.util.appResources
import com.braverix.braverix.v2.util.glide.loadImage
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.rxkotlin.plusAssign
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.util.concurrent.TimeUnit

abstract class BaseKotlinActivity(@LayoutRes private val layoutId: Int?) : BaseActivity() {

    /**
     * Push notifications
     */
    protected val pushNotificationManager: PushNotificationManager by inject()

    /**
     * Subclasses override this to opt out. Both onStart and onStop check it, so it must return the
     * same value across a start/stop pair.
     */
    protected open fun isNotificationsEnabled(): Boolean {
        return notificationsEnabled
    }

    private val notificationsEnabled = true


    /**
     * Extras come from extrasStrings when present, and the request's flags are OR-ed onto the
     * intent's existing flags. The caller finishes only after the new activity has been started.
     */
    protected fun startActivityWithRequest(request: StartActivityRequest<*>) {
        val targetIntent = Intent(this, request.activity)
        request.extrasStrings?.forEach { targetIntent.putExtra(it.key, it.value) }
        targetIntent.flags = targetIntent.flags or request.flags
        startActivity(targetIntent)
        if (request.finishCaller) finish()
    }

    protected open fun displayInAppNotification(notification: InAppNotification) {
        val contentView = View.inflate(this, R.layout.popup_in_app_notification, null)

        val popupWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.in_app_notification_height)
        )
        popupWindow.animationStyle = android.R.style.Animation_Dialog

        // User picture.
        val ivProfileImage = contentView.findViewById<ImageView>(R.id.profilePicture)
        ivProfileImage.loadImage(notification.thumbnail)

        // Title.
        val tvTitle = contentView.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = notification.title

        // Content.
        val tvContent = contentView.findViewById<TextView>(R.id.tvContent)
        tvContent.text = notification.content

        // Show popup.
        findViewById<View>(android.R.id.content)?.let { parent ->
            popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0)
        }

        // On popup view click.
        contentView.setOnClickListener {
            // Tapping opens the notification's action through the same request path as other
            // navigation, which can also finish this activity.
            startActivityWithRequest(notification.action)
        }

        // Dismiss the popup window after { X } seconds.
        val dismissDisposable = Completable.complete()
                .delay(
                        appResources.getInteger(R.integer.in_app_notification_timeout).toLong(),
                        TimeUnit.SECONDS
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action {
                    popupWindow.dismiss()
                })
                .doOnDispose { popupWindow.dismiss() }
                .subscribe({})

        // Kept apart from the other subscriptions, so that leaving the screen does not cancel it.
        popupDisposables += dismissDisposable
    }

    private val disposables = CompositeDisposable()

    private val popupDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null layout id skips setContentView and leaves the subclass to set its own content.
        layoutId?.let { setContentView(it) }
    }

    override fun onStart() {
        super.onStart()
        // Subscribe for push notifications.
        if (isNotificationsEnabled()) {
            // Subscribed on every onStart and added to disposables; errors from the stream are
            // only logged with Timber.
            pushNotificationManager.inAppNotifications
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { notification -> displayInAppNotification(notification) },
                            { error -> Timber.e(error) }
                    )
                    .run(disposables::add)
        }
    }

    override fun onStop() {
        super.onStop()
        if (isNotificationsEnabled()) {
            disposables.clear()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        popupDisposables.clear()
    }

}
