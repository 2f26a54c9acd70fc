/*
 * A singleton that runs permission requests through PermissionsCheckFragment and passes the
 * outcome to every listener registered since the last clear. requestPermission registers the
 * listener, adds the fragment and remembers the requested list. The fragment then calls
 * handleGranted or handleInterrupt, which notify the listeners and then clear them, so each
 * registration receives at most one result. Listeners are held strongly in a set and reached
 * through a hash-keyed map of weak references.
 */
package com.coloros.sharescreen.common.permission

import androidx.appcompat.app.AppCompatActivity
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtils
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Helps to request permissions from the system and dispatches the result to the registered listeners.
 *
 */
class PermissionCheckerManager {
    /**
     * Keyed by hashCode, so two listeners with equal hash codes replace each other. A strong
     * reference to each registered listener is kept until the listeners are cleared.
     */
    private var mListeners = ConcurrentHashMap<Int, WeakReference<PermissionListener>>()

    private val mHeldListeners = ConcurrentHashMap.newKeySet<PermissionListener>()

    /**
     * Holds the list from the last request that added a fragment. Denial and interrupt callbacks
     * receive this whole list, not only the permissions that were actually refused.
     */
    private var mPermissions: List<String> = mutableListOf()

    fun register(listener: PermissionListener) {
        mHeldListeners.add(listener)
        mListeners[listener.hashCode()] = WeakReference(listener)
    }

    fun notifyPermissionGranted() {
        LogUtils.d(TAG, "map size = ${mListeners.size}")
        // Listeners are notified in map order, not in registration order, and any weak reference
        // that has been emptied is skipped.
        mListeners.forEach {
            it.value.get()?.onPermissionGranted()
            LogUtils.d(TAG, "onPermissionGranted ${it.value.get()}")
        }
    }


    fun notifyPermissionDenied(permission: List<String>) {
        mListeners.forEach {
            it.value.get()?.onPermissionDenied(permission)
        }
    }

    fun notifyInterrupt(permission: List<String>) {
        mListeners.forEach {
            it.value.get()?.onInterrupt(permission)
        }
    }

    /**
     * After notifying, the listeners are always cleared, so the next request starts from an empty
     * registry.
     */
    fun handleGranted(granted: Boolean) {
        LogUtils.d(TAG, "onGranted $granted")
        if (granted) {
            notifyPermissionGranted()
        } else {
            LogUtils.d(TAG, "mPermissions=$mPermissions")
            notifyPermissionDenied(mPermissions)
        }
        clearListeners()
    }

    fun handleInterrupt() {
        LogUtils.d(TAG, "onInterrupt")
        notifyInterrupt(mPermissions)
        clearListeners()
    }

    /**
     * Request permission list.
     *
     * @param activity     Request activity.
     * @param permissions  Permission List.
     * @param listener     Request result listener.
     */
    fun requestPermission(
        activity: AppCompatActivity,
        permissions: List<String>,
        listener: PermissionListener,
    ) {
        LogUtils.d(TAG, "RequestPermission: permissions = $permissions ")
        val permissionArray = permissions.toTypedArray()
        // An empty list counts as granted straight away, and the listener is not registered.
        if (permissionArray.isEmpty()) {
            listener.onPermissionGranted()
            return
        }
        register(listener)
        // When ConfigUtil reports the permission controller as the current package, a request is
        // taken to be already on screen. The listener is then only registered to receive that
        // pending result; no fragment is added and mPermissions keeps its earlier value.
        if (ConfigUtil.getCurrentPackageName() == PACKAGE_INSTALLER_NAME) {
            LogUtils.i(TAG, "Permission has requested, but not receive the result. No need request again.")
            return
        }
        PermissionsCheckFragment().apply {
            start(activity, permissionArray)
        }
        // This is assigned after start, but the fragment's result comes back later on the main
        // thread, so the handlers still see this list.
        mPermissions = permissions
    }

    fun clearListeners() {
        mListeners.clear()
        mHeldListeners.clear()
    }

    /**
     * 权限回调接口
     */
    interface PermissionListener {
        /**
         * By default an interrupted request is reported as a denial of the whole requested list.
         */
        fun onInterrupt(permissions: List<String>) {
            LogUtils.d(TAG, "Permission interrupt")
            onPermissionDenied(permissions)
        }

        fun onPermissionGranted()

        fun onPermissionDenied(permission: List<String>)
    }

    companion object {
        private const val TAG = "PermissionCheckerManager"
        private const val PACKAGE_INSTALLER_NAME = "com.android.permissioncontroller"

        /**
         * The instance is created once, on first access. The synchronized mode makes concurrent
         * first reads receive the same instance.
         */
        val instance : PermissionCheckerManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
             PermissionCheckerManager()
        }
    }
}
