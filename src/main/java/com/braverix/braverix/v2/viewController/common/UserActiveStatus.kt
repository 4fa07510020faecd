/*
 * Maps a user's active status onto a label: only Active shows it, with the active-now text and a
 * dot drawable.
 */
package com.braverix.braverix.v2.viewController.common

import android.widget.TextView
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.model.api.ActiveStatus
import com.braverix.braverix.v2.util.setDrawables
import com.braverix.braverix.v2.util.setVisible

/**
 * Sets the "active now" status text on textview
 * @receiver textview which will display the status text
 * @param status: the user's current active status
 * */
fun TextView.setActiveStatus(status: ActiveStatus) {
    // The when covers all three ActiveStatus cases, and ActiveRecently is hidden just like
    // NotActive, so it shows no indicator.
    when (status) {
        // hide status indicator if status is not active
        is ActiveStatus.NotActive -> setVisible(false)
        is ActiveStatus.Active -> {
            setVisible(true)
            setText(R.string.active_now)
            setDrawables(R.drawable.ic_active_dot)
        }
        is ActiveStatus.ActiveRecently -> setVisible(false)
    }
}
