/*
 * Shows the numbered list of profile data that IncompleteProfileViewModel reports as missing, with
 * a button that asks that view model to open the matching editor. The text arrives through
 * LiveData observed once the view exists. The TabsViewModel is obtained with sharedViewModel, so
 * it is the hosting activity's instance, not one created for this fragment.
 */
package com.braverix.braverix.v2.viewController.main

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.text.Spanned
import android.view.View
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelFragment
import kotlinx.android.synthetic.main.activity_incomplete_profile.*
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel

class IncompleteProfileFragment: BaseViewModelFragment(R.layout.activity_incomplete_profile) {

    private fun setMissingListText(text: Spanned) {
        missingListView.text = text
    }

    override val viewModel by viewModel<IncompleteProfileViewModel>()

    override val activityViewModel by sharedViewModel<TabsViewModel>()

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttonCompleteProfile.setOnClickListener {
            viewModel.openProfileEditor()
        }

        viewModel.getMissingText().observe(this, Observer {
            // Null emissions are skipped, so the label keeps whatever text it last showed.
            it?.let { setMissingListText(it) }
        })
    }
}
