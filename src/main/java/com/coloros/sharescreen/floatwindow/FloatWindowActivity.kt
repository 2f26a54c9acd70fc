package com.coloros.sharescreen.floatwindow

import android.app.Activity
import android.os.Bundle
import com.coloros.sharescreen.floatwindow.databinding.ActivityFloatWindowBinding

/**
 * A see-through activity started when sharing one app starts or is ended from its icon: it brings
 * this app's task to the front of the default display and closes at once.
 */
class FloatWindowActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityFloatWindowBinding.inflate(layoutInflater).root)
    }

    override fun onResume() {
        super.onResume()
        finish()
    }
}
