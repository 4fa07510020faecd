/*
 * Combines three steps into one Completable that does nothing until it is subscribed. First logIn
 * runs the Facebook login on the main thread and emits the access token. Then, on the io
 * scheduler, blocking OkHttp calls fetch the user's profile and likes, and that data feeds the
 * sign-up request. Finally the returned user is stored and tracked, the Facebook picture may be
 * imported, and the push token is registered. The login result arrives only through
 * callbackManager, so the hosting activity has to forward its activity results to it.
 */
package com.braverix.braverix.v2.logic.manager

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings
import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.api.AuthService
import com.braverix.braverix.v2.logic.api.SignUpFacebookUserRequest
import com.braverix.braverix.v2.logic.manager.push.PushNotificationManager
import com.braverix.braverix.v2.model.FacebookLoginCancelledException
import com.braverix.braverix.v2.model.FacebookPermissionNotGrantedException
import com.braverix.braverix.v2.model.api.FacebookInterest
import com.braverix.braverix.v2.model.api.FbLikesBox
import com.braverix.braverix.v2.model.api.FbUserInfo
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.util.appResources
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.fasterxml.jackson.databind.ObjectMapper
import com.jaredrummler.android.device.DeviceName
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.IOException

/**
 * Signs in with Facebook: the Facebook login, the user's data from the Graph API, then the app's
 * Facebook sign-up, after which the session is stored as for an email login.
 */
class FacebookManager(
    private val objectMapper: ObjectMapper,
    private val authService: AuthService,
    private val sessionManager: SessionManager,
    private val currentUserManager: CurrentUserManager,
    private val pushNotificationManager: PushNotificationManager,
    private val analyticsManager: AnalyticsManager,
    private val okHttpClient: OkHttpClient
) {

    /**
     * The activity that starts the login hands its activity results to this.
     */
    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * Must be subscribed on the main thread, as the login starts an activity. A cancelled login
     * fails with FacebookLoginCancelledException, a refused email permission with
     * FacebookPermissionNotGrantedException.
     */
    fun loginWithFacebook(activity: Activity): Completable {
        // logIn emits from the Facebook callback on the main thread. Switching to io here keeps
        // the blocking Graph requests and the sign-up off the main thread.
        return logIn(activity)
            .observeOn(Schedulers.io())
            .flatMap { accessToken ->
                val userInfo = retrieveUserInfo(accessToken.token)
                // The Graph calls run synchronously inside flatMap. An HTTP failure
                // (FacebookException), a parse error or an I/O error thrown by them fails the
                // whole login before any sign-up is sent. The response user is paired with
                // userInfo so that importPicture can reach the Facebook picture later.
                authService.signUpFacebookUser(
                    SignUpFacebookUserRequest(
                        name = userInfo.name,
                        email = userInfo.email,
                        accessToken = accessToken.token,
                        facebookId = userInfo.id,
                        interests = retrieveLikes(accessToken.token),
                        deviceId = Settings.Secure.getString(IdmApplication.instance.contentResolver, Settings.Secure.ANDROID_ID),
                        deviceModel = DeviceName.getDeviceName(),
                        osVersion = Build.VERSION.RELEASE
                    )
                ).map { response -> Pair(response.data, userInfo) }
            }
            .doOnSuccess { (user, _) ->
                sessionManager.setCurrentUser(user)
                // These calls run only after the session holds the new user. An exception here
                // fails the Completable, so both the picture import and the push registration are
                // skipped.
                analyticsManager.trackEvent(AnalyticsEvents.loginEvent(true))
                analyticsManager.setUserProperties()
            }
            .flatMapCompletable { (user, userInfo) -> importPicture(user, userInfo) }
            .andThen(pushNotificationManager.registerPushToken())
    }

    /**
     * Wraps the callback-based Facebook login in a Single that emits the token once the callback
     * fires. If the activity never forwards its result to callbackManager, the Single never
     * completes.
     */
    private fun logIn(activity: Activity): Single<AccessToken> {
        // subscribeOn(mainThread) makes the registration and the login call run on the main
        // thread, as starting the login activity requires.
        return Single.create<AccessToken> { emitter ->
            val loginManager = LoginManager.getInstance()
            // The callback is registered on the shared LoginManager instance through this class's
            // callbackManager on every call, so each new login registers it again.
            loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    // The email is required by the sign-up, so a login without it is refused.
                    if (result.accessToken.permissions.contains(PERMISSION_EMAIL)) {
                        emitter.onSuccess(result.accessToken)
                    } else {
                        emitter.onError(FacebookPermissionNotGrantedException())
                    }
                }

                override fun onCancel() {
                    emitter.onError(FacebookLoginCancelledException())
                }

                override fun onError(error: FacebookException) {
                    emitter.onError(error)
                }
            })
            // The login starts only after the callback is registered, so its result cannot arrive
            // before something is listening for it.
            loginManager.logInWithReadPermissions(activity, PERMISSIONS)
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Makes a blocking request to the Graph "me" path for the id, name, email and large picture,
     * and parses the body into FbUserInfo. Failures are thrown from get or from Jackson.
     */
    private fun retrieveUserInfo(token: String): FbUserInfo {
        val url = graphUrl("me")
            .addQueryParameter("fields", "id,name,email,picture.type(large)")
            .addQueryParameter("access_token", token)
            .build()
        return objectMapper.readValue(get(url), FbUserInfo::class.java)
    }

    /**
     * All the user's likes, following the pages; null when there are none.
     */
    private fun retrieveLikes(token: String): List<FacebookInterest>? {
        val likes = arrayListOf<FacebookInterest>()
        // Paging starts at "me/likes". Each page's paging.next becomes the next URL. A missing or
        // unparsable link (HttpUrl.parse gives null) ends the loop, so three pages whose last has
        // no next link cost three requests.
        var url: HttpUrl? = graphUrl("me/likes").addQueryParameter("access_token", token).build()
        while (url != null) {
            val page = objectMapper.readValue(get(url), FbLikesBox::class.java)
            // A page with null data adds nothing but still passes on its next link.
            page.data?.let { likes.addAll(it) }
            url = page.paging?.next?.let { HttpUrl.parse(it) }
        }
        return likes.takeIf { it.isNotEmpty() }
    }

    /**
     * A user without photos gets the Facebook picture, unless it is the default silhouette. A
     * failed import is logged and does not fail the login.
     */
    private fun importPicture(user: User, userInfo: FbUserInfo): Completable {
        // pictureUrl is null when the picture is missing, when it is the silhouette, or when it
        // has no url. In each of these cases nothing is downloaded.
        val pictureUrl = userInfo.picture?.takeIf { !it.isSilhouette }?.url
        if (user.allPhotos.isNotEmpty() || pictureUrl == null) {
            return Completable.complete()
        }
        return Single.fromCallable {
            val request = Request.Builder().url(pictureUrl).build()
            // use closes the response even when decoding throws. A non-2xx code, a missing body or
            // bytes that BitmapFactory cannot decode (it returns null) all become an IOException.
            okHttpClient.newCall(request).execute().use { response ->
                val bytes = response.body()?.bytes()
                if (!response.isSuccessful || bytes == null) throw IOException("Picture download failed: ${response.code()}")
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IOException("Picture could not be decoded")
            }
        }
            .flatMap { bitmap -> currentUserManager.uploadPhoto(bitmap, 1) }
            .ignoreElement()
            .doOnError { Timber.e(it, "Could not import the Facebook picture") }
            .onErrorComplete()
    }

    /**
     * The Graph base URL comes from a string resource, and one that cannot be parsed throws
     * IllegalStateException. addPathSegments splits on slashes, so "me/likes" is added as two
     * segments.
     */
    private fun graphUrl(path: String): HttpUrl.Builder {
        val base = HttpUrl.parse(appResources.getString(R.string.facebook_graph_url))
            ?: throw IllegalStateException("Invalid facebook_graph_url")
        return base.newBuilder().addPathSegments(path)
    }

    private fun get(url: HttpUrl): String {
        val request = Request.Builder().url(url).get().build()
        // The body is read before the status is checked, so an error's message carries the
        // server's reply. use closes the response on every path.
        return okHttpClient.newCall(request).execute().use { response ->
            val body = response.body()?.string()
            if (!response.isSuccessful || body == null) {
                throw FacebookException("Graph request failed: ${response.code()} $body")
            }
            body
        }
    }

    /**
     * PERMISSIONS is what the login asks for. PERMISSION_EMAIL is checked on the granted token,
     * because the user may decline it.
     */
    companion object {
        private const val PERMISSION_EMAIL = "email"
        private val PERMISSIONS = listOf("public_profile", PERMISSION_EMAIL, "user_likes")
    }
}
