/*
 * Decides when to ask the user for an app review by counting conversations in which both sides
 * have written, and records prompt displays and review actions in analytics and preferences. Each
 * public method first calls getConversationsNumber, which requests chat groups with force = true
 * and their messages with pullFromServer = true. updatePromptThreshold moves the threshold one
 * past the current count. markReviewPerformed sets a flag that makes shouldShowReviewPrompt return
 * false from then on.
 */
package com.braverix.braverix.v2.logic.manager

import com.braverix.braverix.v2.model.AppPreferences
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class FeedbackManager(
        private val chatsManager: ChatsManager,
        private val preferences: AppPreferences,
        private val analyticsManager: AnalyticsManager
) {

    private fun getConversationsNumber(): Single<Long> {
        return chatsManager.retrieveChatGroups(force = true)
                .flatMapIterable { it }
                .flatMap {
                    // A group without an id adds nothing to the count.
                    it.id?.let { id ->
                        chatsManager.retrieveChatMessages(chatGroupId = id, pullFromServer = true, hasCorrection = false)
                    } ?: Observable.empty()
                }
                // only conversations with messages from both sides are counted
                .filter { conversation -> conversation.any { !it.isMy } && conversation.any { it.isMy } }
                .count()
    }

    fun markReviewPerformed(): Completable {
        return getConversationsNumber()
                .doOnSuccess {
                    analyticsManager.trackEvent(AnalyticsEvents.reviewPromptActionEvent(it.toInt()))
                    preferences.reviewPerformed = true
                }
                .ignoreElement()
    }

    fun updatePromptThreshold(): Completable {
        return getConversationsNumber()
                .doOnSuccess {
                    analyticsManager.trackEvent(AnalyticsEvents.reviewPromptDisplayEvent(it.toInt()))

                    // With 4 qualifying conversations the threshold becomes 5, so the prompt comes
                    // back only after one more two-sided conversation.
                    preferences.conversationsToShowReviewPrompt = it.toInt() + 1
                }
                .ignoreElement()
    }

    fun shouldShowReviewPrompt(): Single<Boolean> {
        return getConversationsNumber()
                .flatMap { count ->
                    val show = count >= preferences.conversationsToShowReviewPrompt && !preferences.reviewPerformed
                    if (show) {
                        analyticsManager.trackEvent(AnalyticsEvents.reviewPromptDisplayEvent(count.toInt()))
                    }
                    Single.just(show)
                }
                .subscribeOn(Schedulers.computation())
    }
}
