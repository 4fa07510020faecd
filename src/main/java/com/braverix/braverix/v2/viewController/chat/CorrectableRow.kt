/*
 * Single-method contract for a chat row holder that can show a correction.
 */
package com.braverix.braverix.v2.viewController.chat

/**
 * Interface that should be implemented by holder to indicate that the cell can display a correction
 */
interface CorrectableRow {
    fun setCorrectionModeActive(active: Boolean)
}
