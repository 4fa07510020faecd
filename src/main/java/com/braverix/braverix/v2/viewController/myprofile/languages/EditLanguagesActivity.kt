/*
 * Hosts the language editor as two tabs, learning and speaks. Each tab is a fresh
 * UserLangSelectorFragment whose type argument is an index from EditLanguagesViewModel. The view
 * model's learntSet, spokenSet and canSave values drive three warning indicators. Save first asks
 * the view model for missing-language labels and shows them in a numbered dialog; it calls
 * saveLanguages only when the list is empty.
 */
package com.braverix.braverix.v2.viewController.myprofile.languages

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelActivity
import com.braverix.braverix.v2.base.interfaces.replaceFragmentWithTransition
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.util.DialogHelper
import com.braverix.braverix.v2.util.getContextColor
import com.braverix.braverix.v2.util.setVisible
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class EditLanguagesActivity : BaseViewModelActivity(R.layout.activity_user_languages) {

    override val viewModel: EditLanguagesViewModel by viewModel()
    private val analyticsManager: AnalyticsManager by inject()

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showLearningFragment()

        // Each indicator is visible while its flag is false. A null value is ignored, so the
        // indicator keeps its last state.
        viewModel.learntSet.observe(this, Observer {
            it?.let { findViewById<ImageView>(R.id.learningMissingIndicator).setVisible(!it) }
        })

        viewModel.spokenSet.observe(this, Observer {
            it?.let { findViewById<ImageView>(R.id.speaksMissingIndicator).setVisible(!it) }
        })

        viewModel.canSave.observe(this, Observer {
            // For a non-null Boolean, it == false gives the same result as !it.
            it?.let { findViewById<ImageView>(R.id.missingProfileIndicator).setVisible(it == false) }
        })
    }

    override fun onStart() {
        super.onStart()

        analyticsManager.trackActivityScreenView(this, AnalyticsScreens.editLanguagesScreen)
    }
    // endregion

    // region Selecting tabs

    fun selectTab(view: View) {
        // Only btnSpeaks is tested here. Any other view, including btnLearning, takes the learning
        // branch.
        if (view == findViewById<TextView>(R.id.btnSpeaks)) {
            // A resource id of 0 clears the background drawable from the tab that is not selected.
            findViewById<TextView>(R.id.btnLearning).setBackgroundResource(0)
            findViewById<TextView>(R.id.btnSpeaks).setBackgroundResource(R.drawable.slider_selected)
            findViewById<TextView>(R.id.btnLearning).setTextColor(getContextColor(this, R.color.idmTextLightGray))
            findViewById<TextView>(R.id.btnSpeaks).setTextColor(getContextColor(this, R.color.white))
            showSpeaksFragment()
        } else {
            findViewById<TextView>(R.id.btnSpeaks).setBackgroundResource(0)
            findViewById<TextView>(R.id.btnLearning).setBackgroundResource(R.drawable.slider_selected)
            findViewById<TextView>(R.id.btnSpeaks).setTextColor(getContextColor(this, R.color.idmTextLightGray))
            findViewById<TextView>(R.id.btnLearning).setTextColor(getContextColor(this, R.color.white))
            showLearningFragment()
        }
    }

    /**
     * Each call builds a new fragment and replaces whatever is in frame_container. Because
     * onCreate calls this, learning is the tab shown first.
     */
    private fun showLearningFragment() {
        val args = Bundle()
        args.putInt(UserLangSelectorFragment.getTypeKey(), EditLanguagesViewModel.learningIndex)
        val fragment = UserLangSelectorFragment()
        fragment.arguments = args
        replaceFragmentWithTransition(R.id.frame_container, fragment)
    }

    private fun showSpeaksFragment() {
        val args = Bundle()
        args.putInt(UserLangSelectorFragment.getTypeKey(), EditLanguagesViewModel.spokenIndex)
        val fragment = UserLangSelectorFragment()
        fragment.arguments = args
        replaceFragmentWithTransition(R.id.frame_container, fragment)
    }
    // endregion

    // region Button actions
    fun buttonBack(view: View) {
        finish()
    }

    fun buttonSave(view: View) {
        // takeIf turns an empty list into null, so reduce below never runs on an empty list, which
        // would throw.
        val missing = viewModel.getMissingLanguageLabels().takeIf { it.isNotEmpty() }
        missing?.let {
            // For example, labels A and B become "1) A\n\n2) B", which is then placed into the
            // user_lang_validation_error format string.
            val message = it.mapIndexed { index, i ->
                "${index + 1}) ${getString(i)}"
            }.reduce { acc, s ->
                "$acc\n\n$s"
            }

            DialogHelper().showDialog(this, getString(R.string.error), getString(R.string.user_lang_validation_error, message),
                    getString(R.string.ok))

            // Returning here keeps saveLanguages from running while any language is still missing.
            return
        }

        viewModel.saveLanguages()
    }
    // endregion
}
