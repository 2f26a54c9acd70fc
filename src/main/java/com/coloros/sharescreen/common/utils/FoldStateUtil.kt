package com.coloros.sharescreen.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.coloros.sharescreen.common.base.BaseApplication
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Fold state of the device, read from the global folding-mode setting (the one OrtcDisplayManager
 * reads): absent (-1) on devices that do not fold, 0 while folded, 1 while unfolded.
 */
object FoldStateUtil {

    private const val TAG = "FoldStateUtil"
    private const val SETTINGS_FOLDING_MODE = "oplus_system_folding_mode"
    // Set to 1 by the system where the unfolded screen keeps the phone layout.
    private const val SETTINGS_FOLD_REMAP_DISABLED = "fold_remap_display_disabled"
    private const val FOLDING_MODE_NONE = -1
    private const val FOLDING_MODE_FOLDED = 0
    private const val FOLDING_MODE_UNFOLDED = 1
    private const val TABLET_MIN_WIDTH_DP = 600

    private val listeners = CopyOnWriteArrayList<ValueListener<Int>>()

    private var observer: ContentObserver? = null

    private val context: Context
        get() = BaseApplication.getInstance()

    fun getFoldingMode(): Int =
        Settings.Global.getInt(context.contentResolver, SETTINGS_FOLDING_MODE, FOLDING_MODE_NONE)

    fun isFoldDevice(): Boolean = getFoldingMode() != FOLDING_MODE_NONE

    fun isFolded(): Boolean = getFoldingMode() == FOLDING_MODE_FOLDED

    fun isUnfolded(): Boolean = getFoldingMode() == FOLDING_MODE_UNFOLDED

    /**
     * The large inner screen of a fold device is in use.
     */
    fun isFoldScreen(): Boolean = isFoldDevice() && isUnfolded()

    /**
     * A large screen that does not fold; measured on the whole device, not the current window.
     */
    fun isTablet(): Boolean =
        !isFoldDevice() && Resources.getSystem().configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP

    fun isWifiOnly(): Boolean = !context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    fun isFoldRemapDisplayDisabled(): Boolean =
        Settings.Global.getInt(context.contentResolver, SETTINGS_FOLD_REMAP_DISABLED, 0) == 1

    /**
     * The listener gets the new folding mode on each change, on the main thread.
     */
    @Synchronized
    fun addListener(listener: ValueListener<Int>) {
        if (listeners.addIfAbsent(listener) && observer == null) {
            observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean) {
                    val mode = getFoldingMode()
                    LogUtil.debug(TAG, "onChange() mode=$mode")
                    listeners.forEach { it.onChange(mode) }
                }
            }.also {
                context.contentResolver.registerContentObserver(
                    Settings.Global.getUriFor(SETTINGS_FOLDING_MODE), false, it
                )
            }
        }
    }

    @Synchronized
    fun removeListener(listener: ValueListener<Int>) {
        listeners.remove(listener)
        if (listeners.isEmpty()) {
            observer?.let { context.contentResolver.unregisterContentObserver(it) }
            observer = null
        }
    }
}
