package com.coloros.sharescreen.connecting.initiator.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Provides the view model store of the given activity
 */
class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Read on each call, so the activity's current store is returned.
        return activity.viewModelStore
    }
}
