/*
 * Configures the nearby page of the people search for its base fragment. It supplies the layout,
 * the analytics screen name, the action button, empty view and swipe view the base works with, and
 * a view model that loads users near the current user.
 */
package com.braverix.braverix.v2.viewController.people

import android.view.View
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.util.requireView
import com.braverix.braverix.v2.viewController.people.peoplesearch.BasePeopleSearchFragment
import com.mindorks.placeholderview.SwipePlaceHolderView
import org.koin.android.viewmodel.ext.android.viewModel

class PeopleNearbyFragment : BasePeopleSearchFragment(R.layout.fragment_people_nearby) {

    override val analyticsScreenName: String
        get() = AnalyticsScreens.peopleNearbyScreen

    /**
     * Each getter needs the view to exist, since requireView() throws before onCreateView or after
     * onDestroyView.
     */
    override val actionButton: View get() = requireView().findViewById(R.id.buttonSearchWorldwide)

    override val emptyView: View get() = requireView().findViewById(R.id.noUsersContainer)

    override val swipeView: SwipePlaceHolderView get() = requireView().findViewById(R.id.swipeView)


    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * viewModel() scopes this model to the fragment itself, not the activity, so its loaded pages
     * last only as long as this fragment.
     */
    override val searchViewModel: PeopleNearbyViewModel by viewModel()

}
