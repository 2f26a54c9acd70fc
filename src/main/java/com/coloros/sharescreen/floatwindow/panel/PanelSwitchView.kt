/*
 * Shows one on/off panel switch, chosen by the switchType XML attribute and backed by a shared
 * model from PanelContentManager or a hidden fallback. A supported model gets a state listener, an
 * inflated layout and an initial draw; an unsupported one is hidden and never inflated. A click
 * moves the model between CLOSE and OPEN, and the model's listener redraws the icon, background,
 * name and text color. On attach the listener is re-registered and the view redrawn; on detach it
 * is removed.
 */
package com.coloros.sharescreen.floatwindow.panel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.extensions.removeUpdateListener
import com.coloros.sharescreen.common.extensions.setOnTouchEvent
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ValueListener
import display.DarkModeUtils
import com.coloros.sharescreen.floatwindow.R
import theme.ThemeHelper

class PanelSwitchView @JvmOverloads constructor(context: Context, attr: AttributeSet) :
    FrameLayout(context, attr) {
    /**
     * This is null exactly when the model is unsupported. onAttachedToWindow relies on that to
     * know the layout was never inflated.
     */
    private var stateCallback: ValueListener<SwitchState>? = null
    private val switchModel: PanelSwitch

    private lateinit var switchIcon: ImageView
    private lateinit var switchName: TextView

    init {
        val typeArray = context.obtainStyledAttributes(attr, R.styleable.PanelSwitchView, 0, 0)
        // The attribute yields -1 when it is absent, and createSwitch maps -1 to a DefaultSwitch,
        // which hides the view.
        val type = typeArray.getInt(R.styleable.PanelSwitchView_switchType, -1)
        LogUtil.info(TAG, "constructor()  type=$type")
        typeArray.recycle()
        switchModel = createSwitch(type)
        bindSwitch()
    }

    private fun bindSwitch() {
        // Support is checked only once, here. An unsupported switch never inflates, so switchIcon
        // and switchName stay uninitialized and updateUi must not run for it.
        if (switchModel.isSupported()) {
            visibility = View.VISIBLE
            // Kept in a field so the same instance can be re-registered on attach and matched when
            // unregistering on detach.
            stateCallback = ValueListener<SwitchState> { v -> onStateChanged(this, v) }
            switchModel.registerCallback(stateCallback)
            initView()
            updateUi(switchModel.getState())
        } else {
            visibility = View.GONE
        }
    }

    private fun initView() {
        context.setTheme(com.coloros.sharescreen.common.R.style.AppNoTitleTheme)
        val context = ContextThemeWrapper(context, context.theme)
        ThemeHelper.getInstance().apply(context)
        val switchView = LayoutInflater.from(context).inflate(R.layout.panel_switch_layout, this)
        switchIcon = switchView.findViewById(R.id.switch_icon)
        switchName = switchView.findViewById(R.id.switch_name)
        setOnTouchEvent(TAG)
        setOnClickListener { v -> handleClick(this, v) }
    }

    /**
     * Types 0 to 2 return models shared through PanelContentManager, so all views of one type
     * share one model and its single listener slot. Type -1 and any unlisted value get a new
     * DefaultSwitch.
     */
    private fun createSwitch(type: Int): PanelSwitch {
        when (type) {
            PANEL_SWITCH_TYPE_MIC_STATE ->
                return PanelContentManager.micSwitchState
            PANEL_SWITCH_TYPE_PANEL_STATE ->
                return PanelContentManager.panelState
            PANEL_SWITCH_TYPE_SHARING_SESSION ->
                return PanelContentManager.sharingSession
            PANEL_SWITCH_TYPE_UNKNOWN -> return DefaultSwitch()
        }
        return DefaultSwitch()
    }

    /**
     * This never redraws the view itself; the display changes only when the model calls the
     * listener. In DISABLE a click does nothing, and updateUi has already made the view
     * unclickable in that state.
     */
    private fun onSwitchClick() {
        LogUtil.warn(TAG, "onSwitchClick() $switchModel")
        when (switchModel.getState()) {
            SwitchState.CLOSE -> {
                // A model that needs unlocking is not set directly. requestState asks for OPEN and
                // leaves the outcome to the model.
                if (!switchModel.needsUnlock()) {
                    switchModel.setState(SwitchState.OPEN)
                    switchModel.refresh()
                } else {
                    switchModel.requestState(SwitchState.OPEN)
                    // The panel is dismissed only on this unlock path, and only while the app is
                    // in the background.
                    if (BaseApplication.getInstance().isInBackground()) {
                        PanelContentManager.dismissPanel()
                    }
                }
            }

            // Closing skips the unlock check. The state is set directly and refresh follows.
            SwitchState.OPEN -> {
                switchModel.setState(SwitchState.CLOSE)
                switchModel.refresh()
            }
            else -> {}
        }
    }

    /**
     * Resources are chosen per state. For example, CLOSE in dark mode uses getCloseIconDark,
     * getCloseBackground and the normal text color. DISABLE uses the disabled icon and background,
     * switches to the disabled text color and turns clicks off.
     */
    private fun updateUi(state: SwitchState) {
        var background: Int = -1
        var colorId: Int = R.color.panel_switch_text_color
        var iconId: Int = -1
        val nameId: Int = switchModel.getName()
        when (state) {
            SwitchState.CLOSE -> {
                // Clickability is set again on every redraw, so a switch that leaves DISABLE
                // becomes clickable again.
                isClickable = true
                background = switchModel.getCloseBackground()
                iconId = if (!DarkModeUtils.isDarkMode(context)) {
                    switchModel.getCloseIconLight()
                } else {
                    switchModel.getCloseIconDark()
                }
            }
            SwitchState.OPEN -> {
                isClickable = true
                background = switchModel.getOpenBackground()
                iconId = switchModel.getOpenIcon()
            }
            SwitchState.DISABLE -> {
                isClickable = false
                background = switchModel.getDisabledBackground()
                iconId = if (!DarkModeUtils.isDarkMode(context)) {
                    switchModel.getDisabledIconLight()
                } else {
                    switchModel.getDisabledIconDark()
                }
                colorId = R.color.panel_switch_text_color_disable
            }
        }
        switchIcon.setBackgroundResource(background)
        switchIcon.setImageResource(iconId)
        switchName.setText(nameId)
        // Context.getColor resolves the color resource against the context's current theme, so the
        // text color follows that theme.
        val nameColor: Int = context.getColor(colorId)
        switchName.setTextColor(nameColor)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtil.info(TAG, "onAttachedToWindow()")
        // Skipped for unsupported switches, whose child views were never inflated. Otherwise the
        // view redraws, because the state may have changed while the listener was removed.
        if (stateCallback != null) {
            switchModel.registerCallback(stateCallback)
            updateUi(switchModel.getState())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtil.info(TAG, "onDetachedFromWindow()")
        // Clears the model's slot only if it still holds this view's listener. For an unsupported
        // switch stateCallback is null, which clears the slot only when it is already empty.
        switchModel.unregisterCallback(stateCallback)
        removeUpdateListener()
    }

    // The whole view handles touches; children never receive them.
    override fun onInterceptTouchEvent(ev: MotionEvent?) = true

    /**
     * The fallback for unknown types. It stores the state and the listener but never calls the
     * listener.
     */
    class DefaultSwitch : PanelSwitch {
        private var callback: ValueListener<SwitchState>? = null
        private var state: SwitchState = SwitchState.CLOSE
        override fun getState() = state
        override fun setState(value: SwitchState) {
            state = value
        }
        override fun setCallback(callback: ValueListener<SwitchState>?) {
            this.callback = callback
        }

        override fun getCallback(): ValueListener<SwitchState>? {
            return callback
        }

        // An unknown type has no icon or name to show, so its view stays hidden.
        override fun isSupported(): Boolean {
            return false
        }
    }

    companion object {
        private const val PANEL_SWITCH_TYPE_UNKNOWN = -1
        private const val PANEL_SWITCH_TYPE_MIC_STATE = 0
        private const val PANEL_SWITCH_TYPE_PANEL_STATE = 1
        private const val PANEL_SWITCH_TYPE_SHARING_SESSION = 2
        private const val TAG = "PanelSwitchView"
        /**
         * Redraws from the state the model reports rather than reading the model again.
         */
        private fun onStateChanged(v: PanelSwitchView, state: SwitchState) {
            v.updateUi(state)
        }

        private fun handleClick(v: PanelSwitchView, view: View?) {
            v.onSwitchClick()
        }
    }
}
