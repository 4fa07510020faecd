/*
 * Edits one of the user's language lists, learning or speaking, chosen by an int argument, through
 * a view model shared with the host activity. It observes that list and renders it into three
 * section views, which report back through the Delegate methods. Tapping a section's selector
 * button stores that section's order and shows the language table positioned just below the
 * button. Picking a row sends the stored order and row position to the view model and hides the
 * table. Level changes go straight to the view model, while clears go through a confirmation
 * first.
 */
package com.braverix.braverix.v2.viewController.myprofile.languages

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelStoreOwner
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseViewModelFragment
import com.braverix.braverix.v2.base.interfaces.showConfirmation
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.model.api.UserLanguageWithDescriptor

import kotlinx.android.synthetic.main.fragment_user_lang_selector.*

import org.koin.android.viewmodel.ext.android.sharedViewModel

class UserLangSelectorFragment : BaseViewModelFragment(R.layout.fragment_user_lang_selector),
    LanguageSelectorSectionView.Delegate {

    companion object {
        /**
         * Argument key for the index that picks which list this screen edits; screenType reads it.
         */
        private val typeKey = "com.braverix.braverix.v2.viewController.myprofile.languages.TYPE"
        fun getTypeKey() = typeKey
    }

    /**
     * Scoped to the host activity's store, so fragments of the same activity share one instance.
     */
    override val viewModel: EditLanguagesViewModel by sharedViewModel(from = { activity as ViewModelStoreOwner })

    private lateinit var langAdapter: LanguageAdapter

    /**
     * Throws on first access only when arguments are null; a bundle without the key yields 0.
     */
    private val screenType: Int by lazy {
        arguments?.getInt(getTypeKey()) ?: throw IllegalStateException("TYPE must be set")
    }

    /**
     * Written by onShowSelector and read by selectLanguage, so the selector must be shown before a
     * row is picked.
     */
    private var selectedOrder: Int = 0

    // sums the top offsets of `from` and its parents up to and including `to`
    private fun computeTopOffset(from: View, to: View): Int {
        // `to` must be `from` or one of its ancestors, and its own top is included: tops of 10, 40
        // and 100 (to) give 150.
        return if (from == to) {
            from.top
        } else {
            from.top + computeTopOffset(from.parent as View, to)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)

        // Emissions of null are ignored.
        viewModel.languageLists[screenType].observe(this, Observer {
            it?.let { languages ->
                showLanguages(languages)
            }
        })

        languageSelectorDescription.text =
            if (screenType == EditLanguagesViewModel.learningIndex)
                getString(R.string.user_lang_learning_hint) else
                getString(R.string.user_lang_speaking_hint)
    }

    private fun showLanguages(languages: List<UserLanguageWithDescriptor>) {
        // A slot is active only once the previous one is filled: an empty list activates slot 1,
        // one language activates slots 1 and 2.
        language1.active = true
        language1.language = languages.getOrNull(0)
        language2.active = languages.size > 0
        language2.language = languages.getOrNull(1)
        language3.active = languages.size > 1
        language3.language = languages.getOrNull(2)
    }

    private fun selectLanguage(code: Int) {
        // The tapped row position is passed as the language code.
        viewModel.selectLanguage(screenType, selectedOrder, code)
        hideLanguageSelector()
    }

    private fun hideLanguageSelector() {
        languageSelectorContainer.visibility = View.GONE
        // Resets the list scroll so the table opens at its top next time.
        languageTableView.scrollTo(0, 0)
    }

    fun initUI(v: View) {
        langAdapter = LanguageAdapter(viewModel.languageDescriptors, viewModel.createLanguageDelegate(screenType))
        languageTableView.adapter = langAdapter
        languageTableView.setOnTouchListener { v, _ ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Returning false leaves the touch to the list's normal handling.
            false
        }
        languageTableView.setOnItemClickListener { _, _, position, _ ->
            selectLanguage(position)
        }
        languageSelectorContainer.setOnClickListener {
            it.parent.requestDisallowInterceptTouchEvent(true)
            hideLanguageSelector()
        }

        language1.delegate = this
        language2.delegate = this
        language3.delegate = this
    }

    override fun onLevelChanged(order: Int, level: Int) {
        viewModel.setLanguageLevel(screenType, order, level)
    }

    override fun onShowSelector(order: Int, belowView: View) {
        selectedOrder = order
        val params = tableContainer.layoutParams as LinearLayout.LayoutParams
        // Places the table below the button: with a button bottom of 48 and parent offsets of 200,
        // topMargin is 48 + 200 − 6 = 242.
        params.topMargin = belowView.bottom + computeTopOffset(belowView.parent as View, languageListContainer) - 6
        tableContainer.layoutParams = params
        // Refreshes the rows before the table is shown.
        langAdapter.notifyDataSetChanged()
        // A negative order hides the table instead of showing it.
        languageSelectorContainer.visibility = if (order >= 0) View.VISIBLE else View.GONE
    }

    override fun onClearLanguage(order: Int) {
        // Removal runs only after the user confirms.
        showConfirmation(Text(R.string.user_lang_btn_clear)) {
            viewModel.removeLanguageAt(screenType, order)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
