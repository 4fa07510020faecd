/*
 * Shared dialog listener that cancels the dialog, whichever button was pressed.
 */
package com.braverix.braverix.v2.util

import android.content.DialogInterface

internal object ConfirmCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
