/*
 * Runs the people tab, where two buttons switch the people_fragments container between a nearby
 * list and a worldwide list, and a chosen city pushes a per-location result list on top. Observers
 * registered in onViewCreated drive the screen from a PeopleViewModel and a TabsViewModel, both
 * taken from the host activity's scope. The tutorial overlay, the undo button's visibility and
 * forced tab changes come from those observers. Clicks are turned into view-model calls or events
 * rather than handled here. The two tab fragments are each built once and reused on every switch.
 */
package com.braverix.braverix.v2.viewController.people

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelFragment
import com.braverix.braverix.v2.base.interfaces.replaceFragmentWithBackStack
import com.braverix.braverix.v2.base.interfaces.replaceFragmentWithTransition
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.model.api.CityLocation
import com.braverix.braverix.v2.util.getResourceColor
import com.braverix.braverix.v2.util.requireView
import com.braverix.braverix.v2.util.setVisible
import com.braverix.braverix.v2.viewController.main.TabsViewModel
import com.braverix.braverix.v2.viewController.people.peoplesearch.PeopleInLocationFragment
import com.braverix.braverix.v2.viewController.people.peoplesearch.PeopleWorldwideFragment
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

class PeopleFragment : BaseViewModelFragment(R.layout.activity_people) {

    /**
     * Built on the first switch to the nearby tab and then kept, so switching back reuses the same
     * instance instead of creating a new one.
     */
    private val peopleNearbyFragment by lazy {
        PeopleNearbyFragment()
    }

    private val peopleWorldwideFragment by lazy {
        PeopleWorldwideFragment()
    }

    /**
     * The touch-swallowing listener is attached only when showing; hiding relies on the
     * container's visibility alone, and the listener stays set.
     */
    private fun setupTutorialUI(visible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.peopleBrowseTutorialContainer).setVisible(visible)
        if (visible) {
            // Swallow all touches so the content under the tutorial overlay cannot be used
            requireView().findViewById<LinearLayout>(R.id.peopleBrowseTutorialContainer).setOnTouchListener { v, event -> true }
        }
    }

    /**
     * Gives the buttons the same styling as showWorldwideTab, so the location results appear under
     * the worldwide tab. The observer on locationEvent below calls this method.
     */
    fun showLocationSearch(location: CityLocation) {
        requireView().findViewById<Button>(R.id.btnNearby).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btnWorldwide).setBackgroundResource(R.drawable.slider_nearby_png)
        requireView().findViewById<Button>(R.id.btnNearby).apply {
            this.setTextColor(resources.getResourceColor(R.color.idmTextLightGray))
        }
        requireView().findViewById<Button>(R.id.btnWorldwide).apply {
            this.setTextColor(resources.getResourceColor(R.color.white))
        }
        // Added with a back-stack entry, so going back from the location results lands on the
        // worldwide list.
        replaceFragmentWithBackStack(R.id.people_fragments,
                PeopleInLocationFragment.newInstance(location.id, location.name),
                PeopleWorldwideFragment.fragmentTag, "PeopleSearchFragment"
        )
    }

    /**
     * Clears the worldwide background and gives nearby the slider drawable and white text, the
     * mirror of showWorldwideTab. The nearby fragment is tagged with its class name.
     */
    fun showNearbyTab() {
        requireView().findViewById<Button>(R.id.btnWorldwide).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btnNearby).setBackgroundResource(R.drawable.slider_worldwide)
        requireView().findViewById<Button>(R.id.btnWorldwide).apply {
            this.setTextColor(resources.getResourceColor(R.color.idmTextLightGray))
        }
        requireView().findViewById<Button>(R.id.btnNearby).apply {
            this.setTextColor(resources.getResourceColor(R.color.white))
        }
        replaceFragmentWithTransition(R.id.people_fragments, peopleNearbyFragment,
                PeopleNearbyFragment::class.java.name,
                true
        )
    }

    /**
     * Also run on every finishEvent, so finishing a flow always brings the user back to the
     * worldwide tab.
     */
    fun showWorldwideTab() {
        requireView().findViewById<Button>(R.id.btnNearby).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btnWorldwide).setBackgroundResource(R.drawable.slider_nearby_png)
        requireView().findViewById<Button>(R.id.btnNearby).apply {
            this.setTextColor(resources.getResourceColor(R.color.idmTextLightGray))
        }
        requireView().findViewById<Button>(R.id.btnWorldwide).apply {
            this.setTextColor(resources.getResourceColor(R.color.white))
        }
        replaceFragmentWithTransition(R.id.people_fragments, peopleWorldwideFragment,
                PeopleWorldwideFragment.fragmentTag,
                true
        )
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Logged on every resume, so coming back from another screen or from the background counts as
     * a new view.
     */
    override fun onResume() {
        super.onResume()
        analyticsManager.trackFragmentScreenView(this, AnalyticsScreens.tabPeopleScreen)
    }

    /**
     * Takes a View so it can be passed directly as the dismiss button's click listener. The
     * overlay is not hidden here; it changes only when tutorialVisible emits a new value.
     */
    fun onTutorialDismissed(view: View) {
        viewModel.completeTutorial()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null values are skipped in this observer and the next two, because LiveData values may
        // be null.
        viewModel.tutorialVisible.observe(this, Observer {
            if (it != null) {
                setupTutorialUI(it)
            }
        })

        // Each non-null city pushes a new location result fragment through showLocationSearch.
        viewModel.locationEvent.observe(this, Observer {
            if (it != null) {
                showLocationSearch(it)
            }
        })

        viewModel.undoButtonVisible.observe(this, Observer {
            if (it != null) {
                requireView().findViewById<ImageView>(R.id.buttonUndo).setVisible(it)
            }
        })

        // The undo button only fires undoEvent; whatever listens to that event does the actual
        // work.
        requireView().findViewById<ImageView>(R.id.buttonUndo).setOnClickListener {
            viewModel.undoEvent.emit()
        }
        // The emitted value is ignored; any emission switches to the worldwide tab.
        viewModel.finishEvent.observe(this, Observer {
            showWorldwideTab()
        })

        requireView().findViewById<Button>(R.id.btnNearby).setOnClickListener {
            showNearbyTab()
        }
        requireView().findViewById<Button>(R.id.btnWorldwide).setOnClickListener {
            showWorldwideTab()
        }
        requireView().findViewById<Button>(R.id.buttonTutorialDismiss).setOnClickListener(::onTutorialDismissed)
        // Only showWorldwide is acted on, by asking the people view model to load the worldwide
        // location; every other action is ignored.
        activityViewModel.specialAction.observe(this, Observer {
            when (it) {
                TabsViewModel.SpecialAction.showWorldwide -> viewModel.loadWorldwideLocation()
                else -> {}
            }

        })
    }

    /**
     * sharedViewModel takes the instance from the host activity, so other fragments in the same
     * activity that ask for it get this same object.
     */
    override val viewModel: PeopleViewModel by sharedViewModel()
    override val activityViewModel: TabsViewModel by sharedViewModel()
    private val analyticsManager by inject<AnalyticsManager>()

}
