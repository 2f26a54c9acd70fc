/*
 * Gets the window manager service by reflection and calls its rotation-watcher methods
 * reflectively. The constructor resolves the service once, through a version-dependent lookup and
 * the interface's Stub.asInterface, and every later call reuses that object. Adding prefers a
 * watchRotation overload that takes a display ID and falls back to the one without it. Failures
 * when adding or removing are only logged, but a failure in the constructor throws.
 */
package rotation

import android.annotation.SuppressLint
import android.os.IBinder
import android.os.IInterface
import android.view.IRotationWatcher
import app.compat2.BuildVersion
import com.coloros.sharescreen.common.utils.LogUtils

/**
 * Reflective access to the window manager service for rotation watchers.
 */
@SuppressLint("PrivateApi")
class WindowManagerProxy {

    private var windowManager: IInterface

    companion object {
        private const val TAG = "ServiceManager"
    }

    init {
        // A lookup failure surfaces here as an AssertionError, so constructing this class fails,
        // and so does constructing RotationManager, which creates one.
        windowManager = getServiceInterface("window", "android.view.IWindowManager")
    }

    private fun getServiceInterface(name: String, interfaceName: String): IInterface {
        try {
            // Android 14 or later uses the wrapper ServiceManager, while earlier versions use the
            // compat ServiceManagerNative.
            val binder: IBinder = if (BuildVersion.isAndroid14OrLater()) {
                com.oplus.wrapper.os.ServiceManager.getService(name)
            } else {
                com.oplus.compat.os.ServiceManagerNative.getService(name)
            }
            // For example, "android.view.IWindowManager" becomes the nested class
            // "android.view.IWindowManager$Stub".
            val stubClass = Class.forName("$interfaceName\$Stub")
            val asInterfaceMethod = stubClass.getMethod("asInterface", IBinder::class.java)

            // asInterface is static, hence the null receiver.
            return asInterfaceMethod.invoke(null, binder) as IInterface
        } catch (e: Exception) {
            throw AssertionError(e)
        }
    }

    /**
     * Add rotation watcher.
     *
     * @param watcher        Watcher to be added.
     * @param physicsDisplay Physical display ID.
     */
    fun addRotationWatcher(watcher: IRotationWatcher?, physicsDisplay: Int) {
        try {
            val aClass: Class<out IInterface> = windowManager.javaClass
            try {
                val method = aClass.getMethod(
                    "watchRotation", IRotationWatcher::class.java,
                    Int::class.javaPrimitiveType
                )
                method.invoke(windowManager, watcher, physicsDisplay)
            } catch (noSuchMethodException: NoSuchMethodException) {
                // Without the two-argument overload, the watcher is added with no display ID, so
                // physicsDisplay is ignored.
                val method = aClass.getMethod(
                    "watchRotation", IRotationWatcher::class.java
                )
                method.invoke(windowManager, watcher)
            }
        } catch (e: Exception) {
            // Errors are logged, not rethrown, so callers cannot tell whether the watcher was
            // added.
            LogUtils.warn(TAG, "e = ${e.message}")
        }
    }

    /**
     * Remove rotation watcher.
     *
     * @param watcher Watcher to be remove.
     */
    fun removeRotationWatcher(watcher: IRotationWatcher?) {
        try {
            val aClass: Class<out IInterface> = windowManager.javaClass
            try {
                // When "removeRotationWatcher" is missing, the watcher cannot be removed and this is
                // only logged.
                val method = aClass.getMethod(
                    "removeRotationWatcher", IRotationWatcher::class.java
                )
                method.invoke(windowManager, watcher)
            } catch (noSuchMethodException: NoSuchMethodException) {
                LogUtils.warn(TAG, "removeRotationWatcher unavailable, e = ${noSuchMethodException.message}")
            }
        } catch (e: Exception) {
            LogUtils.warn(TAG, "e = ${e.message}")
        }
    }
}
