/*
 * Base fragment for swipe-card people search screens: subclasses supply the search view model, the
 * views and an analytics screen name, and this class wires them together. On view creation it
 * configures the SwipePlaceHolderView, then observes the search view model's user pages,
 * navigation requests and card reset events, plus the undo event of the activity-scoped
 * PeopleViewModel. Each page of users becomes PeopleCardView cards appended to the swipe stack.
 * Pause and resume toggle the shared undo button flag, and resume also logs a screen view.
 */
package com.braverix.braverix.v2.viewController.people.peoplesearch

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.Gravity
import android.view.View
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModel
import com.braverix.braverix.v2.base.BaseViewModelFragment
import com.braverix.braverix.v2.base.StartActivityRequest
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.model.api.User
import com.braverix.braverix.v2.util.ScreenHelper
import com.braverix.braverix.v2.util.dpToPx
import com.braverix.braverix.v2.util.requireView
import com.braverix.braverix.v2.viewController.people.PeopleViewModel
import com.mindorks.placeholderview.SwipeDecor
import com.mindorks.placeholderview.SwipePlaceHolderView
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

/**
 * Subclasses must have emptyView, swipeView and actionButton ready by onViewCreated, because
 * initSwipeView and showUsers read them from there on.
 */
abstract class BasePeopleSearchFragment(@LayoutRes layoutId: Int): BaseViewModelFragment(layoutId) {

    protected abstract val searchViewModel: BasePeopleSearchViewModel

    /**
     * Hands the subclass's search view model to BaseViewModelFragment, so the base class and this
     * fragment work with one instance.
     */
    override val viewModel: BaseViewModel get() = searchViewModel

    /**
     * Koin's sharedViewModel scopes this to the host activity, so sibling fragments in that
     * activity see the same flags and events.
     */
    val peopleActivityViewModel: PeopleViewModel by sharedViewModel()

    abstract val emptyView: View

    abstract val swipeView: SwipePlaceHolderView

    abstract val actionButton: View

    val analyticsManager by inject<AnalyticsManager>()

    protected abstract val analyticsScreenName: String

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Clears the shared flag, which shows PeopleFragment's undo button, so the button does not
        // stay on a paused card screen.
        peopleActivityViewModel.undoButtonVisible.value = false
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.trackFragmentScreenView(this, analyticsScreenName)
        // Turned on again on every resume: a resumed card screen shows the undo button (the page
        // request's own progress shows through showingHud).
        peopleActivityViewModel.undoButtonVisible.value = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSwipeView()

        // Each emission is added as new cards on top of those already in the stack rather than
        // replacing them, so the view model sends only the cards to add.
        searchViewModel.usersLiveData.observe(viewLifecycleOwner, Observer<List<User>> { list ->
            list?.let { showUsers(it) }
        })

        // Hands navigation requests to the shared PeopleViewModel; PeopleFragment passes its
        // requests on to TabsViewModel, whose requests TabsActivity starts.
        searchViewModel.startActivityRequests.observe(viewLifecycleOwner, Observer<StartActivityRequest<*>> { request ->
            request?.let { peopleActivityViewModel.startActivityRequests.value = it }
        })

        // Runs after resetCards has stepped the view model's swipe count back, so the widget's
        // undo and the count stay in step.
        searchViewModel.cardResetEvent.observe(viewLifecycleOwner, Observer<Unit> {
            view.findViewById<SwipePlaceHolderView>(R.id.swipeView).undoLastSwipe()
        })

        peopleActivityViewModel.undoEvent.observe(viewLifecycleOwner, Observer<Unit> {
            // The undo button steps the card position back in the search view model.
            searchViewModel.resetCards()
        })
    }

    /**
     * If the fragment has no context, for example while detached, the page is dropped. An empty
     * list shows emptyView in place of the swipe stack.
     */
    private fun showUsers(list: List<User>) {
        val context = context ?: return
        if (list.size > 0) {
            emptyView.visibility = View.GONE
            swipeView.visibility = View.VISIBLE
            for (user in list) {
                // Each card gets searchViewModel, which implements SwipeCardDelegate, as its last
                // argument.
                val userCard = PeopleCardView(context, user, requireView().findViewById(R.id.swipeView), null, searchViewModel)
                swipeView.addView(userCard)
            }
        } else {
            emptyView.visibility = View.VISIBLE
            swipeView.visibility = View.GONE
        }
    }

    /**
     * Open so subclasses can extend the setup. onViewCreated calls it before any observer is
     * attached, so the builder is configured before the first cards arrive.
     */
    protected open fun initSwipeView() {
        swipeView.apply {

            actionButton.setOnClickListener {
                peopleActivityViewModel.finishEvent.emit()
            }

            // With a density where dpToPx gives 450 px for 150 dp and 60 px for 20 dp, a 1080x1920
            // screen yields 1020x1470 px cards and a 30 px top padding.
            val userCardSwipeViewHeightDiff = 150.dpToPx()
            val userCardSwipeViewWidthDiff = 20.dpToPx()
            val screenSize = ScreenHelper.getScreenSize(activity?.windowManager)

            // Undo must stay enabled for undoLastSwipe in the cardResetEvent observer to work.
            // Three cards are laid out at once.
            builder
                    .setDisplayViewCount(3)
                    .setIsUndoEnabled(true)
                    .setSwipeDecor(SwipeDecor()
                            .setViewWidth((screenSize.x - userCardSwipeViewWidthDiff))
                            .setViewHeight((screenSize.y - userCardSwipeViewHeightDiff))
                            .setPaddingTop(userCardSwipeViewWidthDiff / 2)
                            .setViewGravity(Gravity.TOP)
                            .setSwipeRotationAngle(20)
                            .setRelativeScale(0.01f))
        }
    }
}
