/*
 * Starts and stops sharing an app onto a virtual display through the mirage window manager, mutes
 * or unmutes the shared app's audio, and shows toasts on virtual displays. toggleShareInApp looks
 * up a display and hands it to startProject or stopProject. startProject opens a mirage session; a
 * session id at or below zero shows a failure toast, resets state and records a statistic.
 * stopProject sets stopping and stops the mirage window on that display. The object keeps shared
 * state: params with the shared app's details, and the sharing, stopping and muted flags.
 * isFrameworkSupported caches its answer after the first call.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.oplus.miragewindow.OplusMirageOptions
import com.oplus.miragewindow.OplusMirageWindowManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import stats.ShareInAppData

object ShareInAppUtil {
    private const val TAG = "ShareInAppUtil"

    /**
     * Fixed name that the stop path searches for, whatever name was used to start.
     */
    private const val SHARE_IN_APP_DISPLAY_OK_NAME = "Mirage_appshare_display"

    /**
     * Key placed before the value in the audio parameter string built by muteSharedApp.
     */
    private const val PARAM_SHARED_APP_PID = "oplusMuteStream"

    private const val INVALID_VALUE = -1

    /**
     * Changed in place by refreshParams and resetShareInAppParams; only this object can replace
     * it.
     */
    var params = ShareInAppData()
        private set

    /**
     * Cleared by resetShareInAppParams; nothing in this object sets it true.
     */
    var sharing = false

    /**
     * Set true by stopProject. Only a successful startProject sets it false; resetShareInAppParams
     * leaves it as it is.
     */
    var stopping = false
        private set

    /**
     * Cleared by resetShareInAppParams; muteSharedApp does not update it.
     */
    var muted = false

    var pid: Int? = null

    /**
     * True for two seconds after toastOnVirtualDisplay shows a toast. Calls in that window are
     * dropped.
     */
    private var toastShowing: Boolean = false

    /**
     * Null until the first check, then holds that result, true or false, so later checks skip the
     * lookups.
     */
    private var frameworkSupportCache: Boolean? = null

    /**
     * Returns the first display whose name matches exactly, or null, and logs its id (null when
     * none matches).
     */
    @JvmStatic
    fun findDisplayByName(displayManager: DisplayManager, displayName: String): Display? {
        return displayManager.displays.firstOrNull { display -> display.name == displayName }
            .also {
                LogUtil.debug(TAG, "displayId is ${it?.displayId}")
            }
    }

    /**
     * Same lookup as findDisplayByName, but matches on display id.
     */
    @JvmStatic
    private fun findDisplayById(manager: DisplayManager, id: Int): Display? {
        return manager.displays.firstOrNull { display -> display.displayId == id }
            .also {
                LogUtil.debug(TAG, "displayId is ${it?.displayId}")
            }
    }

    /**
     * 刷新分享APP的参数
     */
    @JvmStatic
    fun refreshParams(context: Context) {
        // Reads the package name before the app name, because the app-name lookup uses the package
        // just stored.
        params.apply {
            sharedAppPackageName = ConfigUtil.getCurrentBasePackageName()
            sharedAppName = ConfigUtil.getAppName(context, sharedAppPackageName)
        }
    }

    @JvmStatic
    fun isFrameworkSupported(): Boolean {
        frameworkSupportCache?.let { return it }
        val appShareExService = SystemInfoUtil.isShareApp(
            BaseApplication.getInstance(),
            "com.oplus.pscanvas"
        )
        // Either failing check caches false, so the second check never runs again for this
        // process.
        if (!appShareExService) {
            LogUtil.info(TAG, "exService not support")
            frameworkSupportCache = false
            return false
        }
        val supportShareInApp = MirageWindowWrapper.isRebindDisplaySupported()
        if (!supportShareInApp) {
            LogUtil.info(TAG, "isFrameworkSupport(), not support mirageManager")
            frameworkSupportCache = false
            return false
        }
        frameworkSupportCache = true
        return true
    }

    /**
     * 分享APP内静音和取消静音
     */
    @JvmStatic
    fun muteSharedApp(params: ShareInAppData?, context: Context, needMute: Boolean): String {
        // Null params or null fields fall back to -1. For example, pid 1234, uid 10050 and
        // needMute true send "oplusMuteStream=1:1234|10050;". A null params with needMute true
        // sends "oplusMuteStream=1:-1|-1;" (pairs end with ';', as setParameters documents).
        val sharedAppPid = params?.sharedAppPid ?: INVALID_VALUE
        val shareInAppUid = params?.shareInAppUid ?: INVALID_VALUE
        val audioManager = ContextCompat.getSystemService(context, AudioManager::class.java) as AudioManager
        val muteParams = if (needMute) {
            //设置静音
            "1:$sharedAppPid|$shareInAppUid"
        } else {
            //设置取消静音
            "0:$sharedAppPid|$shareInAppUid"
        }
        // Parameter strings end with ';'. For example, muting pid 1234 with uid 10050 sends
        // "oplusMuteStream=1:1234|10050;".
        audioManager.setParameters("$PARAM_SHARED_APP_PID=$muteParams;")
        LogUtil.debug(
            TAG,
            "muteSharedApp(), muteParams is $muteParams, pid $sharedAppPid, audioManager $audioManager"
        )
        // Returns only the value part without the key, e.g. "0:1234|10050" for an unmute.
        return muteParams
    }

    /**
     * isStart为true时开始分享APP投屏，否则停止
     */
    @JvmStatic
    fun toggleShareInApp(isStart: Boolean, context: Context, disPlayName: String) {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        LogUtil.debug(TAG, "---start=$isStart----displayName = $disPlayName")
        // With no display matching the name, both branches end in a no-op, because startProject
        // and stopProject ignore null.
        if (isStart) {
            val shareInAppDisplay = findDisplayByName(displayManager, disPlayName)
            startProject(context, shareInAppDisplay)
        } else {
            val shareInAppDisplay = findDisplayByName(displayManager, SHARE_IN_APP_DISPLAY_OK_NAME)
            stopProject(shareInAppDisplay)
        }
    }

    /**
     * 重置分享APP相关参数
     */
    @JvmStatic
    fun resetShareInAppParams() {
        LogUtil.debug(TAG, "resetShareInAppParams()")
        // Clears the fields in place, so code holding the params reference sees the reset.
        params.reset()
        muted = false
        sharing = false
    }

    @JvmStatic
    fun startMirageWindow(shareInAppDisplay: Display?): Int {
        // Sizes the mirage window from the app's screen size and density. A null display leaves
        // the display id unset. The returned session id is what startProject tests.
        val mirageOptions = OplusMirageOptions.makeBasic()
        mirageOptions.apply {
            setCastMode(3)
            val screenSize = ScreenSizeUtils.getShortLongSize(BaseApplication.getInstance())
            setDisplayWidth(screenSize.x)
            setDisplayHeight(screenSize.y)
            val resources = BaseApplication.getInstance().resources
            // The float dpi is truncated, so 403.9 becomes 403.
            setXDpi(resources.displayMetrics.xdpi.toInt())
            setYDpi(resources.displayMetrics.ydpi.toInt())
            setDensityDpi(resources.configuration.densityDpi)
            shareInAppDisplay?.let {
                setDisplayId(shareInAppDisplay.displayId)
            }
        }
        val sessionId = OplusMirageWindowManager.getInstance()
            .startMirageWindowMode(null, mirageOptions.toBundle())
        return sessionId
    }

    @JvmStatic
    @VisibleForTesting
    fun startProject(context: Context, shareInAppDisplay: Display?) {
        // A null display skips everything here: no session, no toast, no reset.
        shareInAppDisplay?.let {
            val sessionId = startMirageWindow(shareInAppDisplay)
            // A session id of 0 or -1 takes the failure path, while 7 only clears stopping.
            if (sessionId <= 0) {
                // The toast reads sharedAppName before resetShareInAppParams clears params, so
                // this order keeps the app name in the message.
                ToastUtils.showShortToastWithVariable(
                    context,
                    context.getString(R.string.share_in_one_app_fail, params.sharedAppName)
                )
                resetShareInAppParams()
                StatisticsManager.trackShareInAppFailed()
            } else {
                ShareInAppUtil.stopping = false
            }
            LogUtil.debug(TAG, "startProject sessionId is $sessionId")
        }
    }

    @JvmStatic
    fun stopMirageWindow(shareInAppDisplay: Display?) {
        // A null display is ignored and no stop request is sent.
        shareInAppDisplay?.let {
            val mirageOptions = OplusMirageOptions.makeBasic()
            mirageOptions.apply {
                setDisplayId(it.displayId)
                //退出时不拉到最前面
                setMoveToFront(false)
            }
            OplusMirageWindowManager.getInstance().stopMirageWindowMode(mirageOptions.toBundle())
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun stopProject(shareInAppDisplay: Display?) {
        shareInAppDisplay?.let {
            // Set before the stop call and left true until a later successful startProject.
            stopping = true
            stopMirageWindow(shareInAppDisplay)
        }
    }

    @JvmStatic
    fun toastOnVirtualDisplay(context: Context, displayName: String, toastContent: Int) {
        // The lookup runs on the caller's thread. The toast is shown from a coroutine on the main
        // thread.
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val findDisplay = findDisplayByName(displayManager, displayName)
        findDisplay?.let { display ->
            CoroutineScope(Dispatchers.Main).launch {
                val displayContext = context.createDisplayContext(display)
                LogUtil.debug(TAG, "toastOnVirtualDisplay(), displayContext is $displayContext")
                // The flag is read and set on the main thread, and the reset is posted to the main
                // looper, so all access stays on one thread. For example, calls at 0 s and 1 s
                // show one toast, and a call at 2.5 s shows another.
                if (!toastShowing) {
                    toastShowing = true
                    Toast.makeText(displayContext, toastContent, Toast.LENGTH_SHORT).show()
                    Handler(Looper.getMainLooper()).postDelayed({
                        toastShowing = false
                    }, 2 * 1000L)
                }
            }
        }
    }

    /**
     * Unlike toastOnVirtualDisplay, this method has no throttling, so repeated calls each show a
     * toast.
     */
    @JvmStatic
    fun toastOnVirtualDisplayById(context: Context, displayId: Int, toastContent: Int) {
        // Finds the display by id; an unknown id shows nothing.
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val findDisplay = findDisplayById(displayManager, displayId)
        findDisplay?.let { display ->
            CoroutineScope(Dispatchers.Main).launch {
                val displayContext = context.createDisplayContext(display)
                Toast.makeText(displayContext, toastContent, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @JvmStatic
    fun getAppIcon(context: Context): Drawable? {
        // Uses the package stored in params by the last refreshParams, or whatever value the last
        // reset left.
        return ConfigUtil.getAppIcon(context, params.sharedAppPackageName)
    }
}
