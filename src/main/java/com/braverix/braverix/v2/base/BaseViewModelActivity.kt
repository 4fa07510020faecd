/*
 * An activity base that wires its view model's screen events to the activity. onCreate first binds
 * viewModel, so a subclass must have it ready by then. It then finishes the activity on
 * finishEvent and launches each non-null startActivityRequests value.
 */
package com.braverix.braverix.v2.base

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes

import com.braverix.braverix.v2.base.interfaces.BaseScreen
import com.kaopiz.kprogresshud.KProgressHUD

abstract class BaseViewModelActivity(@LayoutRes layoutId: Int?) :
        BaseKotlinActivity(layoutId),
        BaseScreen {

    override var progressHud: KProgressHUD? = null

    override fun getContext(): Context? = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindViewModel(viewModel)

        viewModel.finishEvent.observe(this, Observer { finish() })
        viewModel.startActivityRequests.observe(this, Observer {
            // startActivityRequests is a MutableLiveData whose observed value is nullable, so null
            // is skipped.
            if (it != null) {
                startActivityWithRequest(it)
            }
        })
    }

    protected abstract val viewModel: BaseViewModel

    override fun bindViewModel(viewModel: BaseViewModel) {
        super.bindViewModel(viewModel)
    }
}
