/*
 * Singleton that collects home, back and menu key presses from one of two sources and passes each
 * one as a key code to a single registered callback. registerCallback picks a path: when both the
 * fallback build check and the reflected key event manager pass, an observer object forwards
 * key-up events; otherwise a KeyEventDispatcher listener forwards the same three codes. On both
 * paths the dispatcher is registered, and HomeKeyObserver is hooked up so that home presses and
 * long presses reach the callback as HOME and MENU. unregisterCallback tests the same condition,
 * so it removes the same source that was added.
 */
package com.coloros.sharescreen.common.key

import android.os.OplusKeyEventManager
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ReflectUtils
import app.compat2.BuildVersion
import input.KeyEventDispatcher
import input.KeyEventListener
import input.MotionEventDispatcher

object KeyEventManager {
    private const val TAG = "KeyEventManager"

    /**
     * Built once from the application instance, so BaseApplication must be initialised before this
     * object is first used.
     */
    private val homeKeyObserver: HomeKeyObserver =
        HomeKeyObserver(BaseApplication.getInstance())
    private var eventDispatcher: KeyEventDispatcher = KeyEventDispatcher()

    /**
     * Only one callback is held, so a later registerCallback replaces the earlier one.
     */
    private var callback: KeyEventCallback? = null

    /**
     * The class check runs first, so getInstance is not reached when the class is absent; a
     * version of -1 counts as unsupported.
     */
    fun isOplusSupported(): Boolean = ReflectUtils.isClassSupported(
        "android.os.OplusKeyEventManager",
    ) && OplusKeyEventManager.getInstance().version != -1

    fun registerCallback(cb: KeyEventCallback) {
        this.callback = cb
        try {
            if (BuildVersion.isFallbackSupported() && isOplusSupported()) {
                LogUtil.debug(TAG, "registerKeyEvent() new logic")
                // Removes any observer left from an earlier registration before making a new one,
                // so repeated calls don't stack observers.
                observer?.let {
                    OplusKeyEventManager.getInstance().unregisterKeyEventObserver(
                        BaseApplication.getInstance(),
                        it as OplusKeyEventManager.OnKeyEventObserver,
                    )
                }
                // initObserver replaces the observer field, so the let block below registers the
                // new instance.
                initObserver()
                observer?.let {
                    val manager = OplusKeyEventManager.getInstance()
                    val ret = manager.registerKeyEventObserver(
                        BaseApplication.getInstance(),
                        it as OplusKeyEventManager.OnKeyEventObserver,
                        56,
                    )
                    LogUtil.info(TAG, "registerKeyEvent() ret=$ret")
                }
            } else {
                LogUtil.info(TAG, "registerKeyEvent()  goes old logic")
                eventDispatcher.setKeyListener(object : KeyEventListener {
                    override fun onKey(keyCode: Int) {
                        LogUtil.debug(TAG, "onKey() " + keyCode)
                        // Only these three codes reach the callback; other codes are logged and
                        // dropped.
                        if (KeyEvent.KEYCODE_HOME == keyCode ||
                            KeyEvent.KEYCODE_MENU == keyCode ||
                            KeyEvent.KEYCODE_BACK == keyCode
                        ) {
                            dispatchKeyCode(keyCode)
                        }
                    }
                })
            }
            // The dispatcher is registered on both branches, not only on the fallback one.
            eventDispatcher.register()
            // A second source: a long press or recent-apps reason arrives as MENU, and a short
            // home press arrives as HOME.
            homeKeyObserver.setListener(object : HomeKeyObserver.HomeKeyListener {
                override fun onHomeKeyLongPressed() {
                    LogUtil.debug(TAG, "onHomeKeyLongPressed()")
                    dispatchKeyCode(KeyEvent.KEYCODE_MENU)
                }

                override fun onHomeKeyPressed() {
                    LogUtil.debug(TAG, "onHomeKeyPressed()")
                    dispatchKeyCode(KeyEvent.KEYCODE_HOME)
                }
            })
            homeKeyObserver.register()
        } catch (e: Exception) {
            // A failure stops registration partway through, leaves the callback set, and is only
            // logged.
            LogUtil.error(TAG, "registerKeyEvent() e=$e")
        }
    }

    fun unregisterCallback() {
        // The callback is cleared first, so events arriving during teardown are dropped by
        // dispatchKeyCode.
        this.callback = null
        try {
            if (BuildVersion.isFallbackSupported() && isOplusSupported()) {
                // The observer reference is kept after removal; registerCallback unregisters it
                // again before creating a new one.
                observer?.let {
                    val manager = OplusKeyEventManager.getInstance()
                    LogUtil.debug(
                        TAG,
                        "unregisterKeyEvent() ret=" + manager.unregisterKeyEventObserver(
                            BaseApplication.getInstance(),
                            it as OplusKeyEventManager.OnKeyEventObserver,
                        ),
                    )
                }
            } else {
                LogUtil.info(TAG, "unregisterKeyEvent()  goes old logic")
                eventDispatcher.removeKeyListener()
            }
            eventDispatcher.unregister()
            eventDispatcher.clear()
            homeKeyObserver.unregister()
        } catch (e: Exception) {
            LogUtil.error(TAG, "registerKeyEvent() e=$e")
        }
    }

    @VisibleForTesting
    fun dispatchKeyCode(keyCode: Int) {
        callback?.onKeyCodeUp(keyCode)
    }

    @VisibleForTesting
    fun initObserver() {
        // Each call creates a new observer and replaces the previous reference; registering it is
        // left to registerCallback.
        observer = object : OplusKeyEventManager.OnKeyEventObserver {
            override fun onKeyEvent(event: KeyEvent?) {
                LogUtil.debug(
                    TAG,
                    "onKeyEvent(), keyCode=" + event?.getKeyCode() +
                        ", action=" + event?.action,
                )
                // Only key-up events pass this check, so each press reaches the callback once
                // rather than on both down and up.
                if (event == null || event.action != KeyEvent.ACTION_UP) {
                    return
                }
                when (event.getKeyCode()) {
                    KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU ->
                        dispatchKeyCode(event.getKeyCode())
                    else -> {}
                }
            }
        }
    }

    /**
     * Typed Any, so the observer's class is named only inside initObserver and the casts.
     */
    private var observer: Any? = null

    fun setMotionEventListener(func: ((MotionEvent) -> Unit)?) {
        // Each call installs a new wrapper; passing null still installs a wrapper, which then
        // ignores every event.
        eventDispatcher.setMotionEventDispatcher(object : MotionEventDispatcher {
            override fun dispatchMotionEvent(event: MotionEvent) {
                func?.invoke(event)
            }
        })
    }
    interface KeyEventCallback {
        /**
         * The empty default body lets implementers skip this method.
         */
        fun onKeyCodeUp(keyCode: Int) {}
    }
}
