/*
 * Shows the people search cards for one location. newInstance stores the location id and name in
 * the arguments. onViewCreated passes the id to the Koin-provided view model, which loads the
 * first page. The base fragment drives the cards, the empty state and the action button through
 * the overridden members.
 */
package com.braverix.braverix.v2.viewController.people.peoplesearch

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.util.bundleOf
import com.braverix.braverix.v2.util.requireView
import com.mindorks.placeholderview.SwipePlaceHolderView
import org.koin.android.viewmodel.ext.android.viewModel

class PeopleInLocationFragment : BasePeopleSearchFragment(R.layout.fragment_people_nearby)
{

    companion object {

        /**
         * The id key here must match the key read in onViewCreated, or the fragment throws when
         * its view is created.
         */
        fun newInstance(locationId: String, locationName: String) = PeopleInLocationFragment().apply {
            arguments = bundleOf(
                "com.braverix.braverix.v2.viewController.people.peoplesearch.LOCATION_ID" to locationId,
                "com.braverix.braverix.v2.viewController.people.peoplesearch.LOCATION_NAME" to locationName)
        }
    }

    override val analyticsScreenName = AnalyticsScreens.peopleInLocationScreen

    /**
     * The view model comes from Koin's viewModel() and is kept across view recreation. Because its
     * page count is kept too, setting the id again does not reload.
     */
    override val searchViewModel: PeopleInLocationViewModel by viewModel()

    /**
     * These views are looked up on every access through requireView(), so they must only be read while
     * the fragment's view exists.
     */
    override val actionButton: View get() = requireView().findViewById<Button>(R.id.buttonSearchWorldwide)

    override val emptyView: View get() = requireView().findViewById<LinearLayout>(R.id.noUsersContainer)

    override val swipeView: SwipePlaceHolderView get() = requireView().findViewById<SwipePlaceHolderView>(R.id.swipeView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchViewModel.apply {

            // A missing arguments bundle or a missing id throws, so instances must be built
            // through newInstance. Since setLocationId returns Unit, the elvis operator reaches
            // the throw only when the string is null.
            arguments?.getString("com.braverix.braverix.v2.viewController.people.peoplesearch.LOCATION_ID")?.let {
                setLocationId(it)
            }
            ?: throw IllegalStateException("LocationId not set")
        }
    }
}
