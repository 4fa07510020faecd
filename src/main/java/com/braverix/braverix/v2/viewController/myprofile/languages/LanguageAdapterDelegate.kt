/*
 * Lets the owner decide which languages a picker row offers.
 */
package com.braverix.braverix.v2.viewController.myprofile.languages

import com.braverix.braverix.v2.model.api.LanguageDescriptor

interface LanguageAdapterDelegate {
    fun isSelectable(languageDescriptor: LanguageDescriptor): Boolean;
}
