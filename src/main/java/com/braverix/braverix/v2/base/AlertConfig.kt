/*
 * Bundles an alert's title, message and button Text values, compared by value.
 */
package com.braverix.braverix.v2.base

import com.braverix.braverix.v2.model.Text

data class AlertConfig(
        val title: Text,
        val message: Text,
        val buttonText: Text
)
