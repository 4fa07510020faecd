/*
 * Thin wrappers around UsersService for blocking, listing and unblocking users, each subscribed on
 * the IO scheduler, with list responses reduced to their user values.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.logic.api.UsersService
import com.braverix.braverix.v2.model.api.User
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class BlockedUsersManager(private val usersService: UsersService) {

    fun blockUser(userId: String): Completable {
        return this.usersService.blockUser(userId).subscribeOn(Schedulers.io())
    }

    fun retrieveBlockedList(): Single<List<User>> {
        return this.usersService.retrieveBlockedUsers()
            .map { response -> response.data.records.map { it.user } }
            .subscribeOn(Schedulers.io())
    }

    fun unblockUser(user: User): Single<List<String>> {
        // A null blockedUsers in the response yields an empty list instead of an error.
        return this.usersService.unblockUser(user.id)
            .map { response -> response.data.blockedUsers?.map { it.user } ?: listOf() }
            .subscribeOn(Schedulers.io())
    }
}
