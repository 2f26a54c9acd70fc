/*
 * Shows one panel entry, chosen by the entranceType XML attribute. It is either a shared entry
 * from PanelContentManager or a local fallback. Construction inflates the layout, fills the name,
 * summary and icon once, and hides the view when the entry is unsupported. The entry's change
 * callback only re-runs that support check, so the texts and icon are never refreshed afterwards.
 * Presses play a shrink animation and releases a grow animation, and clicks run the entry's
 * action. The callback is registered on attach and cleared on detach.
 */
package com.coloros.sharescreen.floatwindow.panel

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.floatwindow.R
import theme.ThemeHelper

class PanelEntranceView @JvmOverloads constructor(context: Context, attr: AttributeSet) :
    FrameLayout(context, attr) {
    private lateinit var entranceName: TextView
    private lateinit var entranceSummary: TextView
    private lateinit var entranceIcon: ImageView
    private var entranceCallback: PanelEntrance.Callback? = null
    private val entrance: PanelEntrance
    private var downAnimationSet = AnimatorSet()
    private var upAnimationSet = AnimatorSet()

    init {
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.PanelEntranceView, 0, 0)
        // The attribute yields -1 when it is absent, and createEntrance maps -1 to a
        // DefaultEntrance.
        val type = typedArray.getInt(R.styleable.PanelEntranceView_entranceType, -1)
        LogUtil.info(TAG, "constructor()  type=$type")
        typedArray.recycle()
        entrance = createEntrance(type)
        // The callback is kept in a field because unregisterCallback clears the slot only for this
        // same instance.
        entranceCallback = PanelEntrance.Callback { onEntranceChanged(this) }
        entrance.registerCallback(entranceCallback)
        initView()
        updateName()
        checkSupport()
    }

    private fun checkSupport() {
        LogUtil.info(TAG, "checkSupport()")
        visibility = if (entrance.isSupported()) View.VISIBLE else View.GONE
    }

    private fun initView() {
        // The theme is set on the view's own context before wrapping it, so the inflated layout
        // resolves its attributes against AppNoTitleTheme.
        context.setTheme(com.coloros.sharescreen.common.R.style.AppNoTitleTheme)
        val context = ContextThemeWrapper(context, context.theme)
        ThemeHelper.getInstance().apply(context)
        val entranceView =
            LayoutInflater.from(context).inflate(R.layout.panel_entrance_layout, this)
        entranceName = entranceView.findViewById(R.id.entrance_name)
        entranceIcon = entranceView.findViewById(R.id.entrance_icon)
        entranceSummary = entranceView.findViewById(R.id.entrance_summary)
        // The icon view shows only while the entry reports busy, and the default isBusy returns
        // false. When the entry is busy but getIcon returns null, the layout's own icon is left in
        // place.
        if (entrance.isBusy()) {
            entrance.getIcon()?.let { entranceIcon.setImageDrawable(it) }
        } else {
            entranceIcon.visibility = View.GONE
        }

        val summary = entrance.getSummary()
        // A null, empty or whitespace-only summary hides the summary line instead of showing blank
        // text.
        if (!summary.isNullOrBlank()) entranceSummary.text = summary
        else entranceSummary.visibility = View.GONE
        setOnClickListener() {
            // When the app is in the background, the panel is dismissed before the action runs; in
            // the foreground, the action runs with the panel still open.
            if (BaseApplication.getInstance().isInBackground()) {
                PanelContentManager.dismissPanel()
            }
            entrance.performAction()
        }
    }

    /**
     * Shrinks the view to 92% over 200 ms. A new set is built on each press, so the field always
     * refers to the latest one for cancelling.
     */
    private fun playDownScaleAnimation(view: View) {
        LogUtil.info(TAG, "playDownScaleAnimation()")
        val scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.92f)
        val scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.92f)
        downAnimationSet = AnimatorSet()
        downAnimationSet.interpolator = PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f)
        downAnimationSet.playTogether(scaleDownX, scaleDownY)
        downAnimationSet.setDuration(200)
        downAnimationSet.start()
    }

    private fun playUpScaleAnimation(view: View) {
        LogUtil.info(TAG, "playUpScaleAnimation()")
        // A shrink still in progress is cancelled first. The grow always starts from an explicit
        // 0.92. For example, a tap that releases halfway through the shrink jumps to 0.92 and then
        // grows back to 1.0 over 340 ms.
        if (downAnimationSet.isRunning) {
            LogUtil.info(TAG, "downAnimationSet running")
            downAnimationSet.cancel()
        }
        val scaleUpX = ObjectAnimator.ofFloat(view, "scaleX", 0.92f, 1.0f)
        val scaleUpY = ObjectAnimator.ofFloat(view, "scaleY", 0.92f, 1.0f)
        upAnimationSet = AnimatorSet()
        upAnimationSet.playTogether(scaleUpX, scaleUpY)
        upAnimationSet.setInterpolator(PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f))
        upAnimationSet.setDuration(340)
        upAnimationSet.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-registers because detaching may have cleared the slot, and rechecks support because
        // it may have changed while detached.
        entrance.registerCallback(entranceCallback)
        checkSupport()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtil.info(TAG, "onDetachedFromWindow()")
        // Both animation sets are cancelled so neither keeps animating the view's scale after it
        // leaves the window.
        if (downAnimationSet.isRunning) {
            downAnimationSet.cancel()
        }
        if (upAnimationSet.isRunning) {
            upAnimationSet.cancel()
        }
        // The slot is cleared only if it still holds this view's callback. Another view using the
        // same shared entry may have replaced it in the meantime.
        entrance.unregisterCallback(entranceCallback)
    }

    /**
     * The animation is only a side effect. FrameLayout still does the click detection, and its
     * result is returned unchanged.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> playDownScaleAnimation(this)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                playUpScaleAnimation(this)

            else -> {}
        }
        return super.onTouchEvent(event)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateName() {
        entranceName.text = entrance.getName()
    }

    /**
     * Types 0 and 1 return entries owned by PanelContentManager, so all views of one type share
     * one entry and its single callback slot. Type -1 and any unlisted value get a fresh
     * DefaultEntrance.
     */
    private fun createEntrance(type: Int): PanelEntrance {
        when (type) {
            PANEL_ENTRANCE_TYPE_SWITCH_ROLE ->
                return PanelContentManager.entranceSwitchRole
            PANEL_ENTRANCE_TYPE_WIRELESS_CONNECTION ->
                return PanelContentManager.switchStateController
            PANEL_ENTRANCE_TYPE_UNKNOWN -> return DefaultEntrance()
        }
        return DefaultEntrance()
    }

    /**
     * Relies on every interface default: blank name and summary, no action, and supported, so a
     * view of unknown type stays visible.
     */
    class DefaultEntrance : PanelEntrance {
        private var state: SwitchState = SwitchState.CLOSE
        private var callback: PanelEntrance.Callback? = null
        override fun setCallback(callback: PanelEntrance.Callback?) {
            this.callback = callback
        }

        override fun getCallback(): PanelEntrance.Callback? {
            return callback
        }
    }

    companion object {
        private const val PANEL_ENTRANCE_TYPE_UNKNOWN = -1
        private const val PANEL_ENTRANCE_TYPE_SWITCH_ROLE = 0
        private const val PANEL_ENTRANCE_TYPE_WIRELESS_CONNECTION = 1
        private const val TAG = "PanelEntranceView"
        /**
         * Change notifications only re-evaluate visibility.
         */
        private fun onEntranceChanged(v: PanelEntranceView) {
            v.checkSupport()
        }
    }
}
