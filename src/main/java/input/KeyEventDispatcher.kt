package input

import android.graphics.PixelFormat
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtil

/**
 * Watches input while the app's own windows are not touched, through an invisible one-pixel
 * overlay window: a touch anywhere else arrives as an ACTION_OUTSIDE motion event, and key events
 * delivered to the window go to the key listener. Needs the overlay permission; without it
 * register does nothing.
 */
class KeyEventDispatcher {

    private var keyListener: KeyEventListener? = null

    private var motionDispatcher: MotionEventDispatcher? = null

    private var watcher: View? = null

    fun setKeyListener(listener: KeyEventListener) {
        keyListener = listener
    }

    fun removeKeyListener() {
        keyListener = null
    }

    fun setMotionEventDispatcher(dispatcher: MotionEventDispatcher) {
        motionDispatcher = dispatcher
    }

    fun register() {
        val context = BaseApplication.getInstance()
        if (watcher != null || !Settings.canDrawOverlays(context)) {
            return
        }
        val view = object : View(context) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                motionDispatcher?.dispatchMotionEvent(event)
                return false
            }

            override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                if (event.action == KeyEvent.ACTION_UP) {
                    keyListener?.onKey(event.keyCode)
                }
                return false
            }
        }
        val params = WindowManager.LayoutParams(
            1, 1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT
        )
        try {
            context.getSystemService(WindowManager::class.java).addView(view, params)
            watcher = view
        } catch (e: Exception) {
            LogUtil.warn("KeyEventDispatcher", "register() e=$e")
        }
    }

    fun unregister() {
        watcher?.let {
            BaseApplication.getInstance().getSystemService(WindowManager::class.java).removeViewImmediate(it)
        }
        watcher = null
    }

    fun clear() {
        keyListener = null
        motionDispatcher = null
    }
}
