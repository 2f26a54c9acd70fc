/*
 * Registers one of two rotation watchers with the window manager, chosen by display ID. The
 * default display forwards rotations to a single listener, and any other display forwards them to
 * the share controller. Both watchers lock on the manager instance and check
 * ShareInAppUtil.sharing. Rotations therefore reach the listener only while not sharing, and reach
 * the controller only while sharing. removeWatcher undoes registerWatcher for the same kind of
 * display ID.
 */
package rotation

import android.view.Display
import android.view.IRotationWatcher
import app.connect.ShareController
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ShareInAppUtil

/**
 * Watches display rotation and forwards it either to the registered listener
 * or, while sharing in app, to the share controller.
 */
class RotationManager(ortcInterface: ShareController) {

    private var windowManager: WindowManagerProxy = WindowManagerProxy()
    /**
     * Set only when the default display is registered, and cleared when it is removed.
     */
    private var listener: RotationListener? = null
    private var ortc = ortcInterface

    interface RotationListener {
        fun onRotationChanged(rotation: Int)
    }

    private val rotationWatcher = object : IRotationWatcher.Stub() {
        override fun onRotationChanged(rotation: Int) {
            synchronized(this@RotationManager) {
                LogUtils.trace(
                    TAG,
                    "rotationWatcher Rotation:$rotation, isShareInApp:${ShareInAppUtil.sharing}"
                )
                // While sharing in app, default-display rotations are dropped here, leaving them
                // to shareWatcher if it was registered.
                if (ShareInAppUtil.sharing) {
                    return
                }
                listener?.onRotationChanged(rotation)
            }
        }
    }

    private val shareWatcher = object : IRotationWatcher.Stub() {
        override fun onRotationChanged(rotation: Int) {
            synchronized(this@RotationManager) {
                LogUtils.trace(
                    TAG,
                    "rotationWatcherForShareInApp Rotation:$rotation, isShareInApp:${ShareInAppUtil.sharing}"
                )
                if (ShareInAppUtil.sharing) {
                    // Screen rotation and touch rotation are both set to the same value.
                    ortc.setScreenRotation(rotation)
                    ortc.setTouchRotation(rotation)
                }
            }
        }
    }

    /**
     * Register watcher.
     *
     * @param value          Rotation listener.
     * @param physicsDisplay ID of physical display.
     */
    fun registerWatcher(value: RotationListener, physicsDisplay: Int) {
        LogUtils.warning(TAG, "registerWatcher: displayId $physicsDisplay")
        // Any ID other than the default takes shareWatcher and ignores value. For example, ID 0
        // (DEFAULT_DISPLAY) stores the listener, while ID 2 does not.
        if (physicsDisplay != Display.DEFAULT_DISPLAY) {
            windowManager.addRotationWatcher(shareWatcher, physicsDisplay)
        } else {
            listener = value
            windowManager.addRotationWatcher(rotationWatcher, physicsDisplay)
        }
    }

    /**
     * Remove watcher.
     *
     * @param physicsDisplay ID of physical display.
     */
    fun removeWatcher(physicsDisplay: Int) {
        LogUtils.warning(TAG, "removeWatcher: displayId $physicsDisplay")
        // A non-default ID removes shareWatcher whichever non-default display it was added for.
        if (physicsDisplay != Display.DEFAULT_DISPLAY) {
            windowManager.removeRotationWatcher(shareWatcher)
        } else {
            listener = null
            windowManager.removeRotationWatcher(rotationWatcher)
        }
    }

    companion object {
        private const val TAG = "RotationManager"
    }
}
