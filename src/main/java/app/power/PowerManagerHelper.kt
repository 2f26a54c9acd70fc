package app.power

import android.annotation.SuppressLint
import android.content.Context
import android.os.PowerManager
import com.coloros.sharescreen.common.base.BaseApplication

/**
 * Holds the wake locks a share takes while it connects: a partial lock keeps the CPU running, the
 * screen lock (acquire) also wakes the screen for an incoming share. Each lock times out by itself;
 * release drops both.
 */
class PowerManagerHelper private constructor(context: Context) {

    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    private val partialLock: PowerManager.WakeLock =
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "$TAG:partial")

    @Suppress("DEPRECATION")
    private val screenLock: PowerManager.WakeLock = powerManager.newWakeLock(
        PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "$TAG:screen"
    )

    fun acquirePartial(timeout: Long) {
        partialLock.acquire(timeout)
    }

    fun acquire(timeout: Long) {
        screenLock.acquire(timeout)
    }

    fun release() {
        if (partialLock.isHeld) {
            partialLock.release()
        }
        if (screenLock.isHeld) {
            screenLock.release()
        }
    }

    companion object {
        private const val TAG = "PowerManagerHelper"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: PowerManagerHelper? = null

        @JvmStatic
        fun getInstance(): PowerManagerHelper = instance ?: synchronized(this) {
            instance ?: PowerManagerHelper(BaseApplication.getInstance()).also { instance = it }
        }
    }
}
