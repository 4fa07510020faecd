/*
 * Pairs a list of interest strings with an integer hasMore value.
 */
package com.braverix.braverix.v2.viewController.common.userprofile

data class InterestsData(
        val list: List<String>,
        val hasMore: Int
)
