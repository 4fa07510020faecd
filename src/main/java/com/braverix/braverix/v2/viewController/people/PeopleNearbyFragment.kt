package com.braverix.braverix.v2.viewController.people

import android.view.View
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.viewController.people.peoplesearch.BasePeopleSearchFragment
import com.mindorks.placeholderview.SwipePlaceHolderView
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The base class drives the swipe cards, the empty state and the action button through the view
 * getters below.
 */
class PeopleNearbyFragment : BasePeopleSearchFragment<PeopleNearbyViewModel>(R.layout.fragment_people_nearby) {

    override val analyticsScreenName: String
        get() = AnalyticsScreens.getPeopleNearbyScreen()

    /**
     * Each getter needs the view to exist, since requireView throws before onCreateView or after
     * onDestroyView.
     */
    override fun getActionButton(): View = requireView().findViewById(R.id.buttonSearchWorldwide)

    override fun getEmptyView(): View = requireView().findViewById(R.id.noUsersContainer)

    override fun getSwipeView(): SwipePlaceHolderView = requireView().findViewById(R.id.swipeView)


    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Scoped to this fragment, unlike the shared view model that PeopleFragment uses.
     */
    override val viewModel: PeopleNearbyViewModel by viewModel()

}
