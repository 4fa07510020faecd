/*
 * Shows a tappable list of city locations and hands the chosen one to the activity-scoped people
 * view model. Its own view model loads the list, onViewCreated observes it, and showLocations
 * binds the adapter and click handler. onResume logs the screen view and resets the shared undo
 * flag.
 */
package com.braverix.braverix.v2.viewController.people.peoplesearch

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelFragment
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.model.api.CityLocation
import com.braverix.braverix.v2.viewController.people.PeopleViewModel
import kotlinx.android.synthetic.main.fragment_people_worldwide.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel

class PeopleWorldwideFragment : BaseViewModelFragment(R.layout.fragment_people_worldwide) {
    companion object {
        /**
         * The companion init replaces this literal with a name prefixed by IdmApplication.TAG, and
         * the private setter keeps other classes from changing it.
         */
        var fragmentTag = "IDM.PEOPLE_WORLDWIDE_FRGMTTAG"
            private set

        init {
            fragmentTag = IdmApplication.TAG + ".PEOPLE_WORLDWIDE_FRGMTTAG"
        }
    }

    override val viewModel: PeopleWorldwideViewModel by viewModel()

    /**
     * Scoped to the host activity, so a location picked here reaches others using that same
     * instance.
     */
    private val mainPeopleViewModel: PeopleViewModel by sharedViewModel()

    private val analyticsManager: AnalyticsManager by inject()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        analyticsManager.trackFragmentScreenView(this, AnalyticsScreens.locationsListScreen)

        // Hides the shared flag's undo button each time this screen is resumed, since a list has
        // no card to undo.
        mainPeopleViewModel.undoButtonVisible.value = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the observer goes away with the view and a recreated
        // view does not stack a second one.
        viewModel.locations.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                showLocations(it)
            }
        })
    }

    private fun showLocations(locations: List<CityLocation>) {
        // Each new list gets a fresh adapter, and the listener captures that same list, so a
        // tapped position indexes the entries on screen.
        lvPlaces.adapter = LocationAdapter(locations)

        lvPlaces.setOnItemClickListener { _, _, position, _ ->
            mainPeopleViewModel.selectLocation(locations[position])
        }
    }
}
