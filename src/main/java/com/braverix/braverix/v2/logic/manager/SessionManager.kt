/*
 * Keeps the signed-in user, access token and user id in AppPreferences and publishes newly set
 * users through userSubject. setCurrentUser updates all three together. logout clears preferences,
 * deletes all Realm data and logs out of Facebook.
 */
package com.braverix.braverix.v2.logic.manager

import com.facebook.login.LoginManager
import com.braverix.braverix.v2.model.AppPreferences
import com.braverix.braverix.v2.model.api.User
import io.reactivex.subjects.PublishSubject
import io.realm.Realm

class SessionManager(private val appPreferences: AppPreferences) {

    private val facebookLoginManager: LoginManager by lazy {
        LoginManager.getInstance()
    }

    val accessToken: String?
        get() = appPreferences.accessToken

    private fun setAccessToken(accessToken: String?) {
        appPreferences.accessToken = accessToken
    }

    /**
     * When the cached field is null, the getter falls back to the stored user; logout nulls the
     * field, so later reads go to the cleared preferences.
     */
    var userId = currentUser?.id
        get() = field ?: currentUser?.id
        private set

    fun setCurrentUser(user: User?) {
        appPreferences.currentUser = user
        userId = user?.id
        setAccessToken(user?.accessToken)

        if (user != null) {
            // A null user is stored but not emitted, because userSubject carries only non-null
            // users.
            userSubject.onNext(user)
        }
    }

    val currentUser: User?
        get() = appPreferences.currentUser

    val isLoggedIn: Boolean
        get() = appPreferences.accessToken != null

    fun logout() {
        appPreferences.clearAll()
        userId = null
        Realm.getDefaultInstance().use { it.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                realm.deleteAll()
            }
        }) }
        facebookLoginManager.logOut()
    }

    /**
     * A PublishSubject replays nothing, so subscribers see only users set after they subscribe.
     */
    val userSubject = PublishSubject.create<User>()
}

fun SessionManager.isCurrentUser(userId: String?): Boolean {
    return userId == this.userId
}
