/*
 * Shows one page of the verification description pager: a title, a description, a picture and a
 * footer, all handed in through newInstance and kept in the fragment arguments, so the pager can
 * rebuild the page after its state is restored.
 */
package com.braverix.braverix.v2.viewController.verification

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.braverix.braverix.v2.R

/**
 * Pages made with the bare constructor have no arguments, so their views keep the layout's
 * defaults.
 */
class VerificationDescriptionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_verification_description, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the method returns early and fills no view.
        val args = arguments ?: return

        // The title and footer are string resource ids passed to setText(int), while the
        // description is text that is already resolved; newInstance always puts all four keys.
        view.findViewById<TextView>(R.id.verificationTitle).setText(args.getInt(titleExtra))
        view.findViewById<TextView>(R.id.verificationDescription).text = args.getString(descriptionExtra)
        view.findViewById<ImageView>(R.id.verificationImage).setImageResource(args.getInt(imageExtra))
        view.findViewById<TextView>(R.id.verificationFooter).setText(args.getInt(footerExtra))
    }

    companion object {

        /**
         * These keys are shared only by newInstance and onViewCreated.
         */
        private val titleExtra = "com.braverix.braverix.v2.viewController.verification.EXTRA_TITLE"
        private val descriptionExtra = "com.braverix.braverix.v2.viewController.verification.EXTRA_DESCRIPTION"
        private val imageExtra = "com.braverix.braverix.v2.viewController.verification.EXTRA_IMAGE"
        private val footerExtra = "com.braverix.braverix.v2.viewController.verification.EXTRA_FOOTER"

        @JvmStatic
        fun newInstance(@StringRes title: Int, description: String, @DrawableRes image: Int,
                        @StringRes footer: Int): VerificationDescriptionFragment {
            val fragment = VerificationDescriptionFragment()
            val bundle = Bundle()
            bundle.putInt(titleExtra, title)
            bundle.putString(descriptionExtra, description)
            bundle.putInt(imageExtra, image)
            bundle.putInt(footerExtra, footer)
            // When the fragment is recreated through its no-argument constructor, the framework
            // restores this bundle, so the page's content survives.
            fragment.arguments = bundle
            return fragment
        }
    }
}
