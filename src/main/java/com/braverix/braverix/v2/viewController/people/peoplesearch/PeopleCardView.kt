/*
 * Shows one User as a swipeable card in a SwipePlaceHolderView. The library binds the @View fields
 * from the annotated layout, then calls onResolved, which fills the picture, name, city, badges,
 * up to three spoken and three learning languages, and the active label. While the card is
 * dragged, the swipe-state callbacks show at most one of the two overlays: chat for the in
 * direction, next for the out direction. A finished swipe is reported to the delegate: a swipe in
 * passes the user, and a swipe out only clears. Tapping the card opens that user's profile.
 */
package com.braverix.braverix.v2.viewController.people.peoplesearch

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.service.LanguageService
import com.braverix.braverix.v2.util.glide.loadImageWithListener
import com.braverix.braverix.v2.util.isVisible
import com.braverix.braverix.v2.util.setVisible
import com.braverix.braverix.v2.viewController.common.setActiveStatus
import com.braverix.braverix.v2.viewController.people.userprofile.UserProfileActivity
import com.mindorks.placeholderview.SwipePlaceHolderView
import com.mindorks.placeholderview.annotations.Layout
import com.mindorks.placeholderview.annotations.Resolve
import com.mindorks.placeholderview.annotations.View
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState
import com.mindorks.placeholderview.annotations.swipe.SwipeIn
import com.mindorks.placeholderview.annotations.swipe.SwipeInState
import com.mindorks.placeholderview.annotations.swipe.SwipeOut
import com.mindorks.placeholderview.annotations.swipe.SwipeOutState
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

@Layout(R.layout.fragment_people_card_view)
class PeopleCardView (
    val context: Context,
    val user: User,
    val swipeView: SwipePlaceHolderView,
    private val selectedCity: String?,
    private val delegate: SwipeCardDelegate)
    :
    KoinComponent
{

    @View(R.id.clickableContainer) lateinit var clickableContainer: android.view.View

    @View(R.id.profilePicture) lateinit var profilePicture: ImageView

    @View(R.id.name) lateinit var name: TextView

    @View(R.id.city) lateinit var city: TextView
    @View(R.id.airplane) lateinit var airplane: ImageView
    @View(R.id.verifiedContainer) lateinit var verifiedContainer: LinearLayout

    @View(R.id.langSpeak1) lateinit var langSpeak1: TextView
    @View(R.id.langSpeak2) lateinit var langSpeak2: TextView
    @View(R.id.langSpeak3) lateinit var langSpeak3: TextView

    @View(R.id.langLearn1) lateinit var langLearn1: TextView
    @View(R.id.langLearn2) lateinit var langLearn2: TextView
    @View(R.id.langLearn3) lateinit var langLearn3: TextView

    @View(R.id.profSpeak1) lateinit var profSpeak1: ImageView
    @View(R.id.profSpeak2) lateinit var profSpeak2: ImageView
    @View(R.id.profSpeak3) lateinit var profSpeak3: ImageView

    @View(R.id.profLearn1) lateinit var profLearn1: ImageView
    @View(R.id.profLearn2) lateinit var profLearn2: ImageView
    @View(R.id.profLearn3) lateinit var profLearn3: ImageView

    @View(R.id.labelActive) lateinit var labelActive: TextView

    @View(R.id.overlayChat) lateinit var overlayChat: android.view.View
    @View(R.id.overlayNext) lateinit var overlayNext: android.view.View

    // This is lazily injected through Koin, so it is first resolved when onResolved formats a
    // language.
    private val languageService by inject<LanguageService>()

    @Resolve
    fun onResolved() {

        // The placeholder drawable is shown until the user's profile picture loads.
        profilePicture.loadImageWithListener(user.profilePic, R.drawable.placeholder_hi)

        clickableContainer.setOnClickListener {

            startProfileActivity(user.id)
        }

        // The verified badge uses GONE rather than INVISIBLE, so it takes no space for users who
        // are not verified.
        verifiedContainer.setVisibility(if (user.isVerified) android.view.View.VISIBLE else android.view.View.GONE)

        city.text = user.locationForDisplay

        name.text = user.nameForDisplay

        // The airplane shows only when a city is selected and it equals the user's
        // virtualLocation, so a null selectedCity always hides it.
        airplane.setVisibility(if (selectedCity != null && selectedCity == user.virtualLocation) android.view.View.VISIBLE else android.view.View.GONE)

        // All twelve language views are hidden first, and the loops below reveal only the slots
        // they fill. For example, a user with two spoken languages and none learned shows only
        // langSpeak1, langSpeak2, profSpeak1 and profSpeak2.
        langLearn1.setVisibility(android.view.View.GONE)
        langLearn2.setVisibility(android.view.View.GONE)
        langLearn3.setVisibility(android.view.View.GONE)
        langSpeak1.setVisibility(android.view.View.GONE)
        langSpeak2.setVisibility(android.view.View.GONE)
        langSpeak3.setVisibility(android.view.View.GONE)
        profSpeak1.setVisibility(android.view.View.GONE)
        profSpeak2.setVisibility(android.view.View.GONE)
        profSpeak3.setVisibility(android.view.View.GONE)
        profLearn1.setVisibility(android.view.View.GONE)
        profLearn2.setVisibility(android.view.View.GONE)
        profLearn3.setVisibility(android.view.View.GONE)

        // The index counts slots from 1. From the fourth entry on, the when has no matching
        // branch, so only the first three spoken languages appear.
        var index = 1
        user.languagesSpoken.forEach { languageProficiency ->

            when (index) {
                1 -> {
                    langSpeak1.text = languageProficiency.toDisplayString(languageService)
                    profSpeak1.setImageResource(languageProficiency.level.drawableSmall)
                    langSpeak1.visibility = android.view.View.VISIBLE
                    profSpeak1.visibility = android.view.View.VISIBLE
                }
                2 -> {
                    langSpeak2.text = languageProficiency.toDisplayString(languageService)
                    profSpeak2.setImageResource(languageProficiency.level.drawableSmall)
                    langSpeak2.visibility = android.view.View.VISIBLE
                    profSpeak2.visibility = android.view.View.VISIBLE
                }
                3 -> {
                    langSpeak3.text = languageProficiency.toDisplayString(languageService)
                    profSpeak3.setImageResource(languageProficiency.level.drawableSmall)
                    langSpeak3.visibility = android.view.View.VISIBLE
                    profSpeak3.visibility = android.view.View.VISIBLE
                }
            }

            index++
        }

        // The index is reset for the learning list, which follows the same three-slot rule.
        index = 1
        user.languagesLearning.forEach { languageProficiency ->

            when (index) {
                1 -> {
                    langLearn1.text = languageProficiency.toDisplayString(languageService)
                    profLearn1.setImageResource(languageProficiency.level.drawableSmall)
                    langLearn1.visibility = android.view.View.VISIBLE
                    profLearn1.visibility = android.view.View.VISIBLE
                }
                2 -> {
                    langLearn2.text = languageProficiency.toDisplayString(languageService)
                    profLearn2.setImageResource(languageProficiency.level.drawableSmall)
                    langLearn2.visibility = android.view.View.VISIBLE
                    profLearn2.visibility = android.view.View.VISIBLE
                }
                3 -> {
                    langLearn3.text = languageProficiency.toDisplayString(languageService)
                    profLearn3.setImageResource(languageProficiency.level.drawableSmall)
                    langLearn3.visibility = android.view.View.VISIBLE
                    profLearn3.visibility = android.view.View.VISIBLE
                }
            }

            index++
        }

        labelActive.setActiveStatus(user.activeStatus)
    }

    // The profile screen gets only the user id as an extra.
    private fun startProfileActivity(userId: String) {

        context.startActivity(Intent(context, UserProfileActivity::class.java).apply {
            putExtra(UserProfileActivity.PARAM_USER_ID, userId)
        })
    }

    // Shows a hidden overlay with a short fade-in animation
    private fun android.view.View.fadeIn() {

        // The fade runs only from the hidden state. Repeated swipe-state callbacks during one drag
        // therefore do not reset alpha to 0 and restart the animation.
        if (!isVisible()) {
            setVisible(true)
            alpha = 0f
            animate().alpha(1f).start()
        }
    }

    // When a swipe is cancelled, both overlays are hidden so the card returns to its plain look.
    @SwipeCancelState
    fun onSwipeCancelled() {

        overlayChat.setVisible(false)
        overlayNext.setVisible(false)
    }

    // Dragging toward the in direction fades in the chat overlay and hides the next overlay, so
    // the two overlays never show together.
    @SwipeInState
    fun onSwipeIn() {

        overlayChat.fadeIn()
        overlayNext.setVisible(false)
    }

    @SwipeOutState
    fun onSwipeOut() {

        // Dragging toward the out direction mirrors onSwipeIn with the overlays swapped.
        overlayNext.fadeIn()
        overlayChat.setVisible(false)
    }

    // Only a completed swipe in hands this card's user to the delegate.
    @SwipeIn
    fun onSwipedIn() {

        delegate.onCardSwiped(user)
    }

    @SwipeOut
    fun onSwipedOut() {

        // A completed swipe out passes no user and only tells the delegate to clear.
        delegate.onSwipeCleared()
    }
}
