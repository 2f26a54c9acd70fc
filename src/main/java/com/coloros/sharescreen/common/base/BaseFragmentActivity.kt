/*
 * Activity that hosts a single fragment from createFragment in R.id.container, using the toolbar
 * layout binding, and lets canFinishOnBack decide whether back may finish it.
 */
package com.coloros.sharescreen.common.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.databinding.BaseToolbarFragmentActivityLayoutBinding

abstract class BaseFragmentActivity : BaseActivity<BaseToolbarFragmentActivityLayoutBinding>() {

    override fun isEnabled() : Boolean {
        return true
    }

    protected abstract fun createFragment() : Fragment

    override fun createViewBinding(): BaseToolbarFragmentActivityLayoutBinding {
        return BaseToolbarFragmentActivityLayoutBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showMainFragment()
    }

    open fun showMainFragment() {
        // commitNow attaches the fragment synchronously, so it exists when onCreate returns; each
        // call, including on recreation, creates a new fragment.
        supportFragmentManager.beginTransaction().replace(R.id.container, createFragment()).commitNow()
    }

    /** Whether back may finish this activity. */
    open fun canFinishOnBack() = true

    override fun superBackPressed() {
        // When canFinishOnBack returns false, the back press is dropped.
        if (canFinishOnBack()) super.superBackPressed()
    }

}
