/*
 * Contract for lifecycle-owning screens whose alerts and progress HUD are driven by a
 * BaseViewModel's observed state.
 */
package com.braverix.braverix.v2.base.interfaces

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context

import com.braverix.braverix.v2.base.BaseViewModel
import com.kaopiz.kprogresshud.KProgressHUD

interface BaseScreen: LifecycleOwner {

    var progressHud: KProgressHUD?

    /**
     * A fragment's own getContext() serves it; an activity returns itself.
     */
    fun getContext(): Context?

    fun bindViewModel(viewModel: BaseViewModel) {
        // The observers are tied to this screen's lifecycle, and null events are ignored.
        viewModel.alertEvent.observe(this, Observer { if (it != null) showAlert(it.title, it.message, it.buttonText) })
        // A true value shows the HUD, and false hides it.
        viewModel.showingHudState.observe(this, Observer { if (it != null) if (it) showProgressHud() else hideProgressHud() })
    }
}
