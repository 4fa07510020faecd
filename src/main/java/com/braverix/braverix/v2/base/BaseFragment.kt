/*
 * Provides a base fragment that inflates the layout given to its constructor. It exposes its child
 * fragment manager as the screen's manager and offers a shortcut for showing a simple dialog.
 */
package com.braverix.braverix.v2.base

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.braverix.braverix.v2.base.interfaces.AppScreen
import com.braverix.braverix.v2.model.Text
import com.braverix.braverix.v2.util.DialogHelper

abstract class BaseFragment(@LayoutRes private val layoutId: Int) : Fragment(), AppScreen {

    /**
     * Mini helper method to show alert dialog within fragment. Remove this if AlertDialog need some
     * more customizations.
     */
    protected fun showAlert(title: Text, message: Text, buttonText: Text) {
        // Skipped silently when the fragment is not attached, because context is then null. Each
        // Text is resolved to a string against that context.
        context?.run {
            DialogHelper().showDialog(
                    this,
                    title.asString(this),
                    message.asString(this),
                    buttonText.asString(this)
            )
        }
    }

    override fun getScreenFragmentManager(): FragmentManager = childFragmentManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the view to the container to the fragment manager.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
