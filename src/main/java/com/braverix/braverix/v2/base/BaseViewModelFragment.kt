/*
 * A fragment base that binds its viewModel once its view exists. When activityViewModel is
 * non-null, start requests are forwarded into activityViewModel's startActivityRequests. The
 * HUD is dismissed with the view.
 */
package com.braverix.braverix.v2.base

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.View

import com.braverix.braverix.v2.base.interfaces.BaseScreen
import com.kaopiz.kprogresshud.KProgressHUD

abstract class BaseViewModelFragment(@LayoutRes layoutId: Int) : BaseFragment(layoutId), BaseScreen {
    override var progressHud: KProgressHUD? = null
    protected open val activityViewModel: BaseViewModel? = null

    override fun bindViewModel(viewModel: BaseViewModel) {
        super.bindViewModel(viewModel)
    }

    protected abstract val viewModel: BaseViewModel

    override fun onDestroyView() {
        super.onDestroyView()

        // Closes any HUD still shown for this view, so it does not remain after the view goes
        // away.
        progressHud?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)

        activityViewModel?.let { model ->
            viewModel.startActivityRequests.observe(this, Observer {
                if (it != null) {
                    it.let { model.startActivityRequests.value = it }
                }
            })
        }
    }
}
