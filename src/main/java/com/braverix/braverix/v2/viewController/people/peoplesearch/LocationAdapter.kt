/*
 * A BaseAdapter that shows CityLocation entries as worldwide city cards. Each row is inflated
 * once, and its view holder is kept in the view's tag so reused rows skip the findViewById
 * lookups. Every getView call sets each field's text and visibility again, because a recycled row
 * still carries the previous location's state.
 */
package com.braverix.braverix.v2.viewController.people.peoplesearch

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.CityLocation
import com.braverix.braverix.v2.model.api.normalized
import com.braverix.braverix.v2.util.inflate
import com.braverix.braverix.v2.util.setVisible
import com.braverix.braverix.v2.util.glide.loadImageWithListener

class LocationAdapter(private var locations: List<CityLocation>) : BaseAdapter() {
    private data class LocationViewHolder(
            val name: TextView,
            val description: TextView,
            val people: TextView,
            val photo: ImageView
    )

    override fun getCount() = locations.size

    override fun getItem(position: Int) = locations[position]

    /**
     * Equal location ids give equal item ids, but distinct ids can collide through hashCode.
     */
    override fun getItemId(position: Int): Long = getItem(position).id.hashCode().toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = convertView ?: parent.inflate(R.layout.item_card_worldwide)

        // A new row gets a holder built from its child views and stored in the tag. A recycled row
        // reuses the holder already stored there.
        val holder: LocationViewHolder =
                convertView?.tag as? LocationViewHolder
                        ?: with(view) {
                            LocationViewHolder(
                                    findViewById(R.id.worldwide_city),
                                    findViewById(R.id.worldwide_country),
                                    findViewById(R.id.worldwide_people),
                                    findViewById(R.id.worldwide_photo))
                        }.also { view.tag = it }

        with(getItem(position)) {
            holder.name.text = name
            // A null or blank description hides the field. Otherwise the text is set and the field
            // is shown, so both cases are handled for reused rows.
            description.takeIf { !it.isNullOrBlank() }?.apply {
                holder.description.text = this
                holder.description.setVisible(true)
            } ?: holder.description.setVisible(false)
            // The people count is hidden for every location.
            holder.people.setVisible(false)

            // normalized() runs only when picture is present; otherwise null is passed on.
            holder.photo.loadImageWithListener(picture?.normalized())
        }

        return view
    }
}
