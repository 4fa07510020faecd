/*
 * Sells a verification product through Google Play in-app billing using the anjlab
 * BillingProcessor, after paging through a description. onCreate creates the processor. Its
 * initialized and history-restored callbacks both lead to onBillingReady, which builds the pager
 * once, using the product's listed price. The verify button advances through the first two pages
 * and starts the purchase on any later page. A purchase opens photo upload and a billing error
 * opens the failure screen, and both finish this activity. Purchase results come back through
 * onActivityResult, and the processor is released in onDestroy.
 */
package com.braverix.braverix.v2.viewController.verification

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.base.BaseKotlinActivity
import com.braverix.braverix.v2.di.KoinJavaUtils
import com.braverix.braverix.v2.logic.manager.AnalyticsEvents
import com.braverix.braverix.v2.logic.manager.AnalyticsManager
import com.braverix.braverix.v2.logic.manager.AnalyticsScreens
import com.braverix.braverix.v2.viewController.adapter.VerificationDescriptionPagerAdapter
import timber.log.Timber

class VerificationActivity : BaseKotlinActivity(R.layout.activity_verification) {

    /**
     * Stays null until setupBilling runs from onCreate. The !! reads elsewhere rely on that order.
     */
    private var billingProcessor: BillingProcessor? = null
    /**
     * Set only by onBillingReady, so the views are built at most once per activity instance.
     */
    private var billingReady = false
    private val analyticsManager: AnalyticsManager? = KoinJavaUtils.getBean(AnalyticsManager::class.java)

    private fun onVerifyClick(view: View) {

        val pager = findViewById<ViewPager>(R.id.pager)
        val index = pager.currentItem

        // Pages 0 and 1 move forward with animation, and any other page starts the purchase. For
        // example, tapping on page 1 moves to page 2, where the page listener relabels the button,
        // and the next tap purchases.
        if (index < 0 || index > 1) {
            billingProcessor!!.purchase(this, verificationProductId)
        } else {
            pager.setCurrentItem(pager.currentItem + 1, true)
        }
    }

    private fun openPhotoUpload() {
        val intent = Intent(this, VerificationPhotoUploadActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The processor is offered the result first. Only results it does not consume reach super.
        if (!billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onClick(v: View) {
        // Only warns when billing is not ready, and does nothing otherwise.
        if (!billingReady) {
            showToast("Billing not initialized.")
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun getPriceText(): String {
        // When no listing details come back, the fixed price text below is shown instead.
        val skuDetails = billingProcessor!!.getPurchaseListingDetails(verificationProductId)
        skuDetails?.let {
            return it.priceText
        }
        return "$1.99"
    }

    private fun setupViews() {

        findViewById<TextView>(R.id.buttonBack).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.buttonVerify).setOnClickListener { onVerifyClick(it) }

        // The price is read once, here, and handed to the adapter. It is not refreshed later.
        val adapter = VerificationDescriptionPagerAdapter(supportFragmentManager, this, getPriceText())
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = adapter
        pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {

                // The three dots mirror pages 0 to 2. Any other position leaves the dots as they
                // were.
                when (position) {
                    0 -> {
                        findViewById<ImageView>(R.id.iv1).setImageResource(R.drawable.page_dot_active)
                        findViewById<ImageView>(R.id.iv2).setImageResource(R.drawable.page_dot)
                        findViewById<ImageView>(R.id.iv3).setImageResource(R.drawable.page_dot)
                    }
                    1 -> {
                        findViewById<ImageView>(R.id.iv1).setImageResource(R.drawable.page_dot)
                        findViewById<ImageView>(R.id.iv2).setImageResource(R.drawable.page_dot_active)
                        findViewById<ImageView>(R.id.iv3).setImageResource(R.drawable.page_dot)
                    }
                    2 -> {
                        findViewById<ImageView>(R.id.iv1).setImageResource(R.drawable.page_dot)
                        findViewById<ImageView>(R.id.iv2).setImageResource(R.drawable.page_dot)
                        findViewById<ImageView>(R.id.iv3).setImageResource(R.drawable.page_dot_active)
                    }
                }

                // Uses the same condition as onVerifyClick, so the label always names the action
                // the next tap performs.
                val text = if (position < 0 || position > 1) R.string.verify else R.string.next
                findViewById<Button>(R.id.buttonVerify).text = getString(text)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageScrollStateChanged(state: Int) { }
        })
    }

    /**
     * Both billing callbacks can arrive on the first visit; the screen is set up once.
     */
    private fun onBillingReady() {
        if (billingReady) return
        billingReady = true
        setupViews()
    }

    private fun setupBilling() {
        // Only shows a warning. Processor setup still continues.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16")
        }

        billingProcessor = BillingProcessor(this, billingLicenseKey, merchantId, object : BillingProcessor.IBillingHandler {
            override fun onBillingInitialized() {
                billingProcessor!!.listOwnedProducts().forEach {
                    Timber.d("Owned Managed Product: %s", it)
                }
                billingProcessor!!.listOwnedSubscriptions().forEach {
                    Timber.d("Owned Subscription: %s", it)
                }
                // onPurchaseHistoryRestored comes only once per install, so the screen is also set
                // up here, on every visit.
                onBillingReady()
            }

            override fun onBillingError(errorCode: Int, error: Throwable?) {
                // Any billing error, whatever its code, is tracked as a failed purchase and
                // replaces this screen with the failure screen.
                analyticsManager!!.trackEvent(AnalyticsEvents.verificationPurchaseFailEvent())
                val intent = Intent(this@VerificationActivity, VerificationFailedActivity::class.java)
                startActivity(intent)
                finish()
            }

            override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                // Any successful purchase, whatever productId it reports, leads to photo upload,
                // which finishes this activity.
                analyticsManager!!.trackEvent(AnalyticsEvents.verificationPurchaseSuccessEvent())
                openPhotoUpload()
            }

            override fun onPurchaseHistoryRestored() {
                onBillingReady()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupBilling()
    }

    override fun onDestroy() {
        // The safe call handles the case where the processor was never created.
        billingProcessor?.release()
        super.onDestroy()
    }

    companion object {
        private val TAG = VerificationActivity::class.java.name
        /**
         * The same id drives both the price lookup and the purchase, so the shown price belongs to
         * the product being bought.
         */
        private var verificationProductId = "verification_badge"
        private var billingLicenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY"
        private var merchantId = "YOUR_MERCHANT_ID"
    }

    override fun onStart() {
        super.onStart()
        // The screen view is recorded on every start, including returns from other activities.
        analyticsManager!!.trackActivityScreenView(this, AnalyticsScreens.verificationScreen)
    }
}
