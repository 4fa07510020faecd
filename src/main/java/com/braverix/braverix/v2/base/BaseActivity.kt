/*
 * The common base of the app's activities: an AppCompatActivity that hosts fragments through its
 * support fragment manager. A subclass whose getToolbarEnabled() returns false shows no action bar.
 */
package com.braverix.braverix.v2.base

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import com.braverix.braverix.v2.base.interfaces.AppScreen

abstract class BaseActivity : AppCompatActivity(), AppScreen {

    protected open fun getToolbarEnabled(): Boolean = true

    override fun getScreenFragmentManager(): FragmentManager = supportFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!getToolbarEnabled()) {
            supportActionBar?.hide()
        }
    }
}
