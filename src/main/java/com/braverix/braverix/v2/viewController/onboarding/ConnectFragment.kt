/*
 * Shows one of three onboarding screens, choosing its layout from a screen number that newInstance
 * stores in the fragment arguments. onCreateView reads that number through layoutResId, so a
 * fragment must be built with newInstance before its view is created.
 */
package com.braverix.braverix.v2.viewController.onboarding

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.braverix.braverix.v2.R

class ConnectFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false so the fragment manager, not the inflater, attaches the view to the
        // container.
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val layoutResId :Int
        get() {
            // Missing arguments give null and a missing key gives 0, and both reach the else
            // branch; newInstance(2) yields fragment_connect_2, while 0 or 4 throws.
            return when (arguments?.getInt(screenNumberExtra)) {
                firstScreenNumber -> {
                    R.layout.fragment_connect_1
                }
                secondScreenNumber -> {
                    R.layout.fragment_connect_2
                }
                thirdScreenNumber -> {
                    R.layout.fragment_connect_3
                }
                else -> {
                    throw IllegalStateException("Screen number set incorrectly")
                }
            }
        }

    companion object {

        private val screenNumberExtra = "com.braverix.braverix.v2.viewController.onboarding.EXTRA_SCREEN_NUMBER"
        val firstScreenNumber = 1
        val secondScreenNumber = 2
        val thirdScreenNumber = 3

        fun newInstance(screenNumber: Int): ConnectFragment {
            val fragment = ConnectFragment()
            val bundle = Bundle()
            bundle.putInt(screenNumberExtra, screenNumber)
            fragment.arguments = bundle
            return fragment
        }
    }
}
