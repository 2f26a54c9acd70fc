/*
 * Keeps the application context and reacts to app-level events. It stores the context when the
 * base context is attached. When the app comes to the foreground or the screen size changes, it
 * releases the end-share dialog and has ControlStateManager re-read its configuration from the
 * stored context. A screen size change also sends the current resolution key through
 * DataTransferUtils on a background coroutine.
 */
package com.coloros.sharescreen.sharing

import android.content.Context
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.IApplicationConfig
import com.coloros.sharescreen.common.utils.EndShareDialogHelper
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.sharing.view.ControlStateManager
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SharingApplication : IApplicationConfig {

    companion object {
        /**
         * Set only in attachBaseContext, so any read before that throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }

    override fun attachBaseContext(context: Context) {
        appContext = context
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    override fun onForeground() {
        super.onForeground()
        LogUtils.debug("SharingApplication", "onUiModeChange")
        // The dialog is released before ControlStateManager recomputes its state for the new
        // configuration.
        EndShareDialogHelper.release()
        ControlStateManager.onConfigChanged(appContext)
    }

    override fun onBackground() {
        super.onBackground()
    }

    override fun onScreenSizeChange() {
        super.onScreenSizeChange()
        LogUtils.debug("SharingApplication", "onScreenSizeChange")
        // A new scope is created on each call and is tied to no lifecycle; on Dispatchers.Default
        // the send does not block this callback, and the steps below run without waiting for it.
        CoroutineScope(Dispatchers.Default).launch {
            DataTransferUtils.sendScreenSizeResolution(
                ScreenSizeUtils.getScreenResolutionKey(BaseApplication.getInstance())
            )
        }
        EndShareDialogHelper.release()
        ControlStateManager.onConfigChanged(appContext)
    }
}
