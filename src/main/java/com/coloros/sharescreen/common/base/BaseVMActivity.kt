/*
 * Activity base that pairs a view binding with a ViewModel of the class given by
 * getViewModelClass.
 */
package com.coloros.sharescreen.common.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

/**
 * desc   : Activity with ViewModel base class
 */
abstract class BaseVMActivity<VM : BaseViewModel, VB : ViewBinding> : BaseActivity<VB>() {

    lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        // Obtained before super.onCreate so the base setup can use it; ViewModelProvider returns
        // the same instance across configuration changes.
        initViewModel()
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, with viewModel already set.
        initViews()
    }

    protected abstract fun getViewModelClass(): Class<VM>

    open protected fun initViewModel() {
        viewModel = ViewModelProvider(this).get(getViewModelClass())
    }

    protected abstract fun initViews()

}
