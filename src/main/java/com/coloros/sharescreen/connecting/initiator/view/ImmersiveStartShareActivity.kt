/*
 * Start-share page that adds lifecycle logging on top of StartShareActivity and otherwise keeps
 * its behaviour unchanged.
 */
package com.coloros.sharescreen.connecting.initiator.view

import android.os.Bundle
import com.coloros.sharescreen.common.utils.LogUtil

/**
 * Start sharing page
 */
class ImmersiveStartShareActivity : StartShareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Logs before calling super, so the entry appears ahead of anything the parent logs during
        // its own setup.
        LogUtil.log(TAG, "onCreate() $this")
        super.onCreate(savedInstanceState)
    }

    override fun onStop() {
        LogUtil.log(TAG, "onStop() $this")
        super.onStop()
    }

    override fun onDestroy() {
        LogUtil.log(TAG, "onDestroy() $this")
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ImmersiveStartShareActivity"
    }
}
