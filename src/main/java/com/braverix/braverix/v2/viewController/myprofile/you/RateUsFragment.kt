/*
 * Shows a rate-the-app prompt whose Yes and No taps go to RateUsViewModel, and passes that model's
 * completion events to the activity-scoped YouViewModel. Either answer ends in
 * youViewModel.dismissReviewPrompt(); only a finished review also emits youViewModel.messageEvent.
 */
package com.braverix.braverix.v2.viewController.myprofile.you

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelStoreOwner
import android.os.Bundle
import android.view.View
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelFragment
import com.braverix.braverix.v2.viewController.main.TabsViewModel
import kotlinx.android.synthetic.main.view_rate_us.*
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel

class RateUsFragment : BaseViewModelFragment(R.layout.view_rate_us) {
    override val viewModel: RateUsViewModel by viewModel()
    /**
     * Taken from the activity's store, so it is the same instance other fragments of that activity
     * use.
     */
    private val youViewModel: YouViewModel by sharedViewModel(from = { activity as ViewModelStoreOwner })
    override val activityViewModel: TabsViewModel by sharedViewModel(from = { activity as ViewModelStoreOwner })

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttonNo
                .setOnClickListener { viewModel.onPromptDismissed() }
        buttonYes
                .setOnClickListener { viewModel.reviewApp() }

        viewModel.dismissedEvent.observe(this, Observer { youViewModel.dismissReviewPrompt() })
        // A review reaches this observer only after dismissedEvent has already been emitted.
        viewModel.reviewedEvent.observe(this, Observer { youViewModel.messageEvent.emit() })
    }
}
