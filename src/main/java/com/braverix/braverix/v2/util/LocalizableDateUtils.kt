/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.braverix.braverix.v2.util

class LocalizableDateUtils
