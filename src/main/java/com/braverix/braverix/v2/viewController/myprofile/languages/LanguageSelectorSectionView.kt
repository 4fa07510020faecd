/*
 * Shows one language slot of a profile: the selected language's flag and name, a level slider and
 * a clear button, or an empty placeholder when no language is set. The slot's order and label come
 * from XML attributes when the view is inflated. Level slider drags, selector button taps and
 * clear taps go to the delegate tagged with that order. Events are dropped while no delegate is
 * assigned. Assigning `language` redraws every child view, and `active` enables the selector
 * button and dims the placeholder.
 */
package com.braverix.braverix.v2.viewController.myprofile.languages

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.LanguageLevel
import com.braverix.braverix.v2.model.api.UserLanguageWithDescriptor
import com.braverix.braverix.v2.util.inflate
import com.braverix.braverix.v2.util.setVisible

import kotlinx.android.synthetic.main.view_set_language_section.view.*

class LanguageSelectorSectionView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    // Each callback carries this section's order, so one handler such as the hosting fragment can
    // serve several sections.
    interface Delegate {
        fun onLevelChanged(order: Int, level: Int)
        fun onShowSelector(order: Int, belowView: View)
        fun onClearLanguage(order: Int)
    }

    var delegate: Delegate? = null

    // Enables only the selector button, not the slider, and shows the empty placeholder at half
    // opacity while inactive.
    var active: Boolean = false
        set(value) {
            field = value
            buttonShowSelector.isEnabled = value
            findViewById<TextView>(R.id.viewEmpty).alpha = if (value) 1f else 0.5f
        }

    // Every assignment, null included, re-renders the whole section through setup.
    var language: UserLanguageWithDescriptor? = null
        set(value) {
            field = value
            setup(value)
        }

    // Set once at construction from the `order` attribute, or 0 when the attribute is absent or no
    // attributes are passed.
    val order: Int
    val labelText: String

    init {
        inflate(R.layout.view_set_language_section, true)

        // read order and label from the XML attributes, falling back to defaults
        if (attrs != null) {
            // The typed array is recycled right after reading because it is a shared resource that
            // must be returned.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LanguageSelectorSectionView, defStyleAttr, 0)
            order = typedArray.getInteger(R.styleable.LanguageSelectorSectionView_order, 0)
            labelText = typedArray.getString(R.styleable.LanguageSelectorSectionView_label) ?: ""
            typedArray.recycle()
        } else {
            order = 0
            labelText = ""
        }

        findViewById<TextView>(R.id.labelLanguageIndex).text = labelText

        val levelSlider: SeekBar = findViewById(R.id.levelSlider)
        levelSlider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags are reported, so setting progress in setup does not echo a level
                // change back to the delegate.
                if (fromUser) {
                    delegate?.onLevelChanged(order, progress)
                }
            }

        })

        buttonShowSelector.setOnClickListener {
            // Asks the parent not to intercept this touch, for example a scrolling container.
            it.parent?.requestDisallowInterceptTouchEvent(true)
            delegate?.onShowSelector(order, findViewById(R.id.buttonShowSelector))
        }

        findViewById<TextView>(R.id.buttonClear).setOnClickListener {
            delegate?.onClearLanguage(order)
        }
    }

    private fun setup(language: UserLanguageWithDescriptor?) {
        flagSelected.setImageResource( language?.descriptor?.flag ?: 0 )
        langSelected.text = language?.descriptor?.localizedName ?: ""
        langSelected.setVisible(language != null)
        viewEmpty.setVisible( language == null)
        viewSelectedLanguage.setVisible(language != null)
        levelSlider.isEnabled = language != null
        // Progress is zero-based: a level value of 3 shows as progress 2, and no language shows 0.
        levelSlider.progress = language?.level?.value?.minus(1) ?: 0
        buttonClear.setVisible(language != null)
        // With no language the description and big icon fall back to the Beginner level.
        levelDescription.setText(language?.level?.description ?: LanguageLevel.Beginner.description)
        levelIndicatorIcon.setImageResource(language?.level?.drawableBig ?: LanguageLevel.Beginner.drawableBig)
    }
}
