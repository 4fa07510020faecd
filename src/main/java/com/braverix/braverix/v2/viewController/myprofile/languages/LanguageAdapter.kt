/*
 * Feeds a list of language descriptors to an Android list view, one row per language showing its
 * flag and localized name. Inflated rows are reused through a view holder kept in the view tag.
 * Each row asks the delegate whether its language can be picked; rows that cannot be picked show a
 * disabled overlay and are not enabled.
 */
package com.braverix.braverix.v2.viewController.myprofile.languages

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.LanguageDescriptor
import com.braverix.braverix.v2.util.inflate
import com.braverix.braverix.v2.util.setVisible

class LanguageAdapter(private val languages: List<LanguageDescriptor>,
                      private val delegate: LanguageAdapterDelegate) : BaseAdapter() {
    override fun getCount() = languages.size

    override fun getItem(index: Int) = languages[index]

    override fun getItemId(index: Int) = index.toLong()

    override fun getView(index: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: LanguageViewHolder

        if (convertView == null) {
            view = parent.inflate(R.layout.item_language_row)
            viewHolder = LanguageViewHolder(
                    view.findViewById(R.id.flag),
                    view.findViewById(R.id.name),
                    view.findViewById(R.id.item_language_disabled))
            view.tag = viewHolder
        } else {
            view = convertView
            // Assumes any recycled view came from this adapter, so its tag holds a
            // LanguageViewHolder.
            viewHolder = convertView.tag as LanguageViewHolder
        }

        val languageDescriptor = getItem(index)
        viewHolder.flag.setImageResource(languageDescriptor.flag)
        viewHolder.name.setText(languageDescriptor.localizedName)

        val selectable = delegate.isSelectable(languageDescriptor)
        // The overlay and the enabled state are both reset on every bind, so a recycled row does
        // not keep the previous language's state.
        viewHolder.disabled.setVisible(!selectable)
        view.setEnabled(selectable)

        return view
    }

    /**
     * The same delegate check is repeated here so that the list view refuses clicks on rows
     * already chosen.
     */
    override fun isEnabled(position: Int) = delegate.isSelectable(getItem(position))

    private data class LanguageViewHolder(
            val flag: ImageView,
            val name: TextView,
            val disabled: LinearLayout)
}
