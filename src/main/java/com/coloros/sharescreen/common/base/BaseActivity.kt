/*
 * Serves as the shared base for the app's activities, building its content from a view binding
 * supplied by each subclass. onCreate runs a fixed sequence: it may launch a statement screen,
 * pads the decor view by a bottom inset read from system settings, sets orientation from the fold
 * state, inflates the binding, and pads the container under the toolbar. Most behaviour is
 * switched by open hooks that default to false or null, so subclasses opt in by overriding them. A
 * fold-state listener is added in onCreate and removed in onDestroy, which also cancels the
 * main-thread coroutine scope the activity exposes. Back presses, night-mode changes and the
 * statement result are routed to overridable callbacks.
 */
package com.coloros.sharescreen.common.base

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import app.compat2.BuildVersion
import numbers.NumberUtils
import com.coloros.sharescreen.common.R
import com.coloros.sharescreen.common.extensions.setStatusBarTransparentAndBlackFont
import com.coloros.sharescreen.common.utils.AudioStateUtil
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.FoldUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ResponsiveUiUtils
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.common.utils.ToolbarUtils
import com.coloros.sharescreen.common.utils.ValueListener
import com.garberex.component.responsiveui.ResponsiveUIModel
import com.garberex.component.responsiveui.layoutgrid.MarginType
import theme.ThemeHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * Base class for the screen-sharing Activities, which provides common capabilities such as viewBinding,
 * coroutines, responsive layout, fold adaptation, edge-to-edge, double-back-to-exit, statement handling
 * and theme callbacks.
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity(), CoroutineScope, AppStateProvider {

    companion object

    /** Only used to detect day/night mode changes */
    private var lastUiMode: Int = 0

    /**
     * Backs coroutineContext, so coroutines launched on the activity run on the main dispatcher
     * until onDestroy cancels them.
     */
    private val coroutineScope: CoroutineScope = MainScope()

    /**
     * Built lazily from the application context and the display width at first use, then cached
     * for the activity's lifetime, so later display size changes are not picked up here.
     */
    open val responsiveUIModel: ResponsiveUIModel by lazy {
        ResponsiveUIModel(
            BaseApplication.instance,
            ScreenSizeUtils.getDisplaySize(BaseApplication.instance).x,
            0
        ).chooseMargin(MarginType.MARGIN_LARGE)
    }

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Assigned in onCreate just before setContentView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: VB

    /**
     * Uptime of the previous back press, shared by backCallback and onBackPressed; it starts at 0,
     * so the first press always measures a long interval.
     */
    private var lastBackTime: Long = 0

    /**
     * Re-evaluates the requested orientation on every fold-state change; registered in onCreate
     * and removed in onDestroy.
     */
    private val orientationListener = object : ValueListener<Int> {
        override fun onChange(value: Int) {
            updateScreenOrientation()
        }
    }

    /**
     * Restored from the "extra_recreate" flag, which onSaveInstanceState always writes as true, so
     * it is true only when the activity is rebuilt from saved state.
     */
    open var isRecreating: Boolean = false
        protected set

    /**
     * The following is the "responsive layout" logic, which includes:
     *
     * - getContentView: The view that needs width adaptation
     * - shouldAdjustContentWidth: Whether width adaptation is needed (default false)
     * - adjustContentWidth: Specific width adaptation logic
     */
    override fun onContentChanged() {
        super.onContentChanged()
        // Runs after setContentView in onCreate; nothing is adjusted while getContentView returns
        // its default null.
        getContentView()?.let { adjustContentWidth(it) }
    }

    /**
     * The following is the "fold handling" logic:
     *
     * - updateScreenOrientation: Screen orientation, follows the fold state
     * - launcherTaskBarHeight: Height of the floating launcher task bar
     * - navigationBarHeight: Navigation bar height
     * - isFoldDevice: Whether it is a foldable device
     * - safeInsetBottom: Bottom padding for the task bar and the navigation bar
     */
    private fun updateScreenOrientation() {
        // Phones use the subclass's default orientation whenever they are folded, have display
        // remapping disabled, or are not foldable; tablets and unfolded foldables allow any
        // user-chosen rotation.
        val orientation =
            if (!FoldStateUtil.isTablet() && (!FoldStateUtil.isUnfolded() || FoldStateUtil.isFoldRemapDisplayDisabled() || !FoldStateUtil.isFoldDevice())) {
                getDefaultOrientation()
            } else {
                ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            }
        // Assigning requestedOrientation only on change avoids re-requesting the same value on
        // every fold callback.
        if (requestedOrientation != orientation) {
            requestedOrientation = orientation
        }
    }

    val launcherTaskBarHeight: Int
        get() {
            // Only the unstash height is returned; the other settings are read only for the log
            // below.
            val launcherTaskBarStatus = Settings.System.getInt(contentResolver, "enable_launcher_taskbar", 0)
            val showToolsWhenTransient = Settings.System.getInt(contentResolver, "enable_launcher_tools_transient_entry", 1)
            val taskBarHeightWhenUnStashPd = Settings.Global.getInt(contentResolver, "launcher_taskbar_height", -1)
            val taskBarHeight = Settings.Global.getInt(contentResolver, "launcher_float_taskbar_height", 0)
            // Non-zero only when the taskbar is enabled and the transient tools entry is off; for
            // example, an unstash height of 200 is capped to 150, while a disabled taskbar yields
            // 0.
            val taskBarUnstashHeight =
                if (launcherTaskBarStatus == 1 && showToolsWhenTransient == 0) {
                    Integer.min(Settings.Global.getInt(contentResolver, "launcher_unstash_float_taskbar_height", 0), 150)
                } else {
                    0
                }
            LogUtil.d(
                "BaseActivity",
                "getLauncherTaskBarHeight enableTaskBar: $launcherTaskBarStatus, isTaskBarFloat: $showToolsWhenTransient" +
                    ", taskBarHeight: $taskBarHeightWhenUnStashPd, taskBarFloatHeight: $taskBarHeight, taskBarUnstashHeight: $taskBarUnstashHeight"
            )
            return taskBarUnstashHeight
        }

    private val navigationBarHeight: Int
        get() {
            val resources = this.resources
            // Looks up the framework's own dimension by name, falling back to 0 when the resource
            // id is not found.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else 0
        }

    /**
     * True only for an expanded foldable that is not a flip device.
     */
    internal fun isFoldDevice(): Boolean {
        return FoldUtils.isFoldable() && !FoldUtils.isFlip() && FoldUtils.isExpanded(this)
    }

    /**
     * A missing setting reads as -1, which counts as disabled.
     */
    private val isTaskBarEnabled: Boolean
        get() = Settings.System.getInt(contentResolver, "enable_launcher_taskbar", -1) == 1

    private val safeInsetBottom: Int
        get() {
            LogUtil.d("BaseActivity", "isTablet = ${FoldStateUtil.isTablet()} fold = ${isFoldDevice()} hasTaskBar=$isTaskBarEnabled ")
            // An expanded non-tablet foldable with the taskbar on reserves room for the taskbar,
            // combining it with the navigation bar height through NumberUtils when three-button
            // navigation is used.
            return if (isTaskBarEnabled && isFoldDevice() && !FoldStateUtil.isTablet()) {
                if (!isGestureNavMode) {
                    NumberUtils.coerceAtLeast(launcherTaskBarHeight, navigationBarHeight)
                } else {
                    launcherTaskBarHeight
                }
            } else {
                // Without the taskbar case, gesture navigation needs no bottom padding and button
                // navigation reserves the navigation bar height.
                if (isGestureNavMode) {
                    0
                } else {
                    navigationBarHeight
                }
            }
        }

    /**
     * The following is the "immersive mode + edge-to-edge + background" logic:
     *
     * - isImmersive: Whether the decor view skips the bottom inset padding
     * - shouldForceTransparentBars: Whether to force a transparent navigation bar
     * - isGestureNavMode: Whether gesture navigation is used
     * - getBackgroundDrawable: The background handed to the toolbar setup
     * - createBackgroundView: A view that fills the bottom inset with a drawable
     * - applyNavigationBarStyle: Lays the content out behind a transparent navigation bar
     */
    override fun isImmersive(): Boolean {
        return false
    }

    open fun shouldForceTransparentBars(): Boolean {
        return false
    }

    /**
     * Navigation mode 2 is treated as gesture navigation; any other value, including a missing
     * setting, counts as button navigation.
     */
    private val isGestureNavMode: Boolean
        get() = Settings.Secure.getInt(contentResolver, "navigation_mode", 0) == 2

    open fun getBackgroundDrawable(): Drawable? {
        return null
    }

    internal fun createBackgroundView(backgroundDrawable: Drawable?): View {
        // Uses the base context, and the height comes from AudioStateUtil rather than the
        // navigationBarHeight property above.
        val context = this.baseContext
        val navigationBarHeight = AudioStateUtil.getNavigationBarHeight(context)
        return ImageView(context).apply {
            this.background = backgroundDrawable
            // FIT_XY stretches the drawable to fill the full width and the navigation-bar-height
            // strip.
            this.scaleType = ImageView.ScaleType.FIT_XY
            this.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                navigationBarHeight
            )
        }
    }

    /**
     * Other processes:
     *
     * - shouldRegisterCallbacks: Whether to register with the theme helper
     * - isRecreating: Whether the activity was recreated
     * - onInitFinished: Extension point at the end of onCreate
     *
     * - isDoubleBackToExit: Double return confirmation exit
     * - getDoubleBackInterval: Double click interval
     * - onBackPressed: Rewritten backpress event
     *
     * - shouldShowStatement: Whether to show the statement page, its result arrives in onActivityResult
     * - onStatementAccepted: The statement was accepted
     * - onStatementRejected: The statement was rejected
     *
     * - onNightModeChanged: Day and night mode change callback
     */
    open fun shouldRegisterCallbacks(): Boolean {
        return true
    }

    open fun onInitFinished() {}

    private fun isNightModeChanged(): Boolean {
        // Only the night bits of uiMode are compared, so other uiMode changes do not count as a
        // day/night switch.
        val nowUIMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        LogUtil.d("BaseActivity", "isNightModeChanged, preUiMode: $lastUiMode , nowUIMode: $nowUIMode")
        // Storing the new value means each switch is reported once; a repeat call with the same
        // mode returns false.
        if (lastUiMode != nowUIMode) {
            lastUiMode = nowUIMode
            return true
        }
        return false
    }

    open fun shouldShowStatement(): Boolean {
        return false
    }

    open fun shouldShowLinkStatement(): Boolean {
        return false
    }

    /**
     * Called once in onCreate; the returned binding's root becomes the content view.
     */
    abstract fun createViewBinding(): VB

    @CallSuper
    open fun onNightModeChanged() {
        LogUtil.d("BaseActivity", "nightModeChangedOperation")
    }

    /**
     * The following is the "back event handling" logic:
     * - Return False by default, which means the original logic is still used
     * - Returning true means that double-back-exit confirmation logic is required
     */
    open fun isDoubleBackToExit(): Boolean {
        return false
    }

    /**
     * Mirrors onBackPressed and shares lastBackTime with it. With the 2000 ms default, presses at
     * 10000 and 11500 give intervals of 10000 and 1500: the first calls onExitConfirmed, the
     * second falls through to the normal back behaviour.
     */
    var backCallback: OnBackInvokedCallback = object : OnBackInvokedCallback {
        override fun onBackInvoked() {
            LogUtil.d("BaseActivity", "==onBackInvoked")
            if (!isDoubleBackToExit()) {
                superBackPressed()
                return
            }
            val period = getDoubleBackInterval()
            val current = SystemClock.uptimeMillis()
            val interval = current - lastBackTime
            lastBackTime = current
            if (interval >= period) {
                onExitConfirmed()
            } else {
                superBackPressed()
            }
            // When period is 0 or negative, the non-negative interval always reaches it, so every
            // press goes to onExitConfirmed; this branch only logs that case.
            if (period <= 0) {
                LogUtil.d("BaseActivity", "onBackPressed -> period is less or equals 0: period = $period")
            }
        }
    }
        private set

    open fun getDoubleBackInterval(): Long {
        return 2000L
    }

    open fun onExitConfirmed() {}

    open fun superBackPressed() {
        super.onBackPressed()
    }

    open fun onStatementAccepted() {}

    /**
     * A rejected statement closes this activity unless a subclass overrides it.
     */
    open fun onStatementRejected() {
        finish()
    }

    open fun isStatusBarTransparent(): Boolean {
        return false
    }

    open fun getDefaultOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun applyNavigationBarStyle() {
        // Runs when a subclass forces transparent bars, or when both the build check and the
        // AudioStateUtil transparency check pass.
        if (shouldForceTransparentBars() || (BuildVersion.isDefaultSupported() && AudioStateUtil.isTransparentNavBarSupported())) {
            // Lay the content out behind the navigation bar
            var flags = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            // These flags draw content under the status and navigation bars; bottom clearance then
            // comes from the decor padding set in onCreate.
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            window.decorView.systemUiVisibility = flags
            // The contrast scrim is disabled only when the fallback build check passes, so the
            // transparent color is not overlaid.
            if (BuildVersion.isFallbackSupported()) {
                window.isNavigationBarContrastEnforced = false
            }
            window.navigationBarColor = Color.TRANSPARENT
        }
    }

    private fun startStatementActivity(activity: Activity) {
        // The explicit package keeps the statement action resolved within this app, and SINGLE_TOP
        // with CLEAR_TOP reuses an existing statement screen instead of stacking another.
        val intent = Intent("sharescreen.intent.action.STATEMENT").apply {
            setPackage(activity.packageName)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("extra_statement_for_link_share", shouldShowLinkStatement())
        }
        // Request code 1001 is the value onActivityResult matches to route the accept or reject
        // outcome.
        activity.startActivityForResult(intent, 1001)
    }

    open fun adjustContentWidth(content: View) {
        // Width adaptation is skipped unless opted in, on phones that are not usable foldables,
        // and in split screen.
        if (!shouldAdjustContentWidth()) {
            return
        }
        if (!FoldStateUtil.isTablet() && (!FoldStateUtil.isFoldDevice() || FoldStateUtil.isFoldRemapDisplayDisabled())) {
            return
        }
        if (ScreenSizeUtils.isInSplitScreen(this)) {
            return
        }
        (content.layoutParams as CoordinatorLayout.LayoutParams).width =
            ResponsiveUiUtils.getColumnsWidthForDevice(this, responsiveUIModel)
        // Reassigning the same params object makes the view apply the new width. The cast above
        // requires the content's parent to be a CoordinatorLayout; any other parent throws
        // ClassCastException.
        content.layoutParams = content.layoutParams
    }

    open fun shouldAdjustContentWidth(): Boolean {
        // default false
        return false
    }

    open fun getContentView(): View? {
        return null
    }

    override fun setTitle(title: CharSequence?) {
        // Only the support action bar title is set, and super is not called; with no action bar,
        // nothing happens.
        supportActionBar?.title = title
    }

    /**
     * The following AppStateProvider members return fixed values from this base class.
     */
    override fun isVisible2(): Boolean {
        return false
    }

    override fun getTitle2(): String {
        return ""
    }

    override fun getMode(): Int {
        return Color.BLACK
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun isActive(): Boolean {
        return true
    }

    override fun isSupported(): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up button finishes the activity, and the item is still passed to super.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        LogUtil.d("BaseActivity", "onEnterAnimationComplete()")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The statement activity is started before the content view exists, so its result can
        // arrive after this activity is fully set up.
        if (shouldShowStatement()) {
            startStatementActivity(this)
        }
        // Pad the bottom of the decor view so the content stays clear of the task bar and navigation bar
        window.decorView.setOnApplyWindowInsetsListener { _, insets ->
            LogUtil.d(
                "BaseActivity",
                "isGestureNavModeHide = $isGestureNavMode,getNavigationBarHeight = $navigationBarHeight,isStatusBar = $isTaskBarEnabled ,getTaskBarHeight() =  $launcherTaskBarHeight ,getSafeInsetBottom() =$safeInsetBottom"
            )
            // Immersive activities get no bottom padding; the insets are returned unconsumed so
            // children still receive them.
            window.decorView.setPadding(0, 0, 0, if (isImmersive()) 0 else safeInsetBottom)
            insets
        }
        // Sets the initial orientation; later fold changes re-run this through
        // orientationListener.
        updateScreenOrientation()
        this.setStatusBarTransparentAndBlackFont(this, isStatusBarTransparent())
        if (shouldRegisterCallbacks()) {
            ThemeHelper.getInstance().register(this)
        }
        if (savedInstanceState != null) {
            // A missing key defaults to false; a fresh launch has no bundle and keeps the initial
            // false.
            isRecreating = savedInstanceState.getBoolean("extra_recreate", false)
        }
        // Seeds the night-mode baseline so the first configuration change is compared against the
        // launch mode.
        lastUiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        viewBinding = createViewBinding()
        // setContentView triggers onContentChanged, which applies adjustContentWidth to the
        // subclass's content view.
        setContentView(viewBinding.root)
        // Pad the container below the toolbar
        ToolbarUtils.setupToolbarDefault(this, getBackgroundDrawable(), object : ToolbarUtils.PaddingCallback {
            override fun onPaddingCalculated(height: Int) {
                // The container is optional; layouts without R.id.container are left unpadded.
                val container = findViewById<ViewGroup?>(R.id.container)
                if (container != null) {
                    container.setPadding(0, height, 0, 0)
                    // Turning off clipToPadding lets children draw into the top padding area under
                    // the toolbar.
                    container.clipToPadding = false
                }
            }
        })
        // Must be paired with the removal in onDestroy so fold-state updates stop after the
        // activity is destroyed.
        FoldStateUtil.addListener(orientationListener)
        applyNavigationBarStyle()
        updateBackCallback(true)
        // Subclass initialisation runs last, after the binding, toolbar and window styling are in
        // place.
        onInitFinished()
    }

    fun updateBackCallback(needRemove: Boolean) {
        // False registers backCallback at default priority; true unregisters it.
        if (!needRemove) {
            this.onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                backCallback
            )
        } else {
            this.onBackInvokedDispatcher.unregisterOnBackInvokedCallback(backCallback)
        }
    }

    override fun onBackPressed() {
        if (!isDoubleBackToExit()) {
            superBackPressed()
            return
        }
        val period = getDoubleBackInterval()
        val current = SystemClock.uptimeMillis()
        val interval = current - lastBackTime
        lastBackTime = current
        // The same timing rule as backCallback: a press after a gap of at least the interval goes
        // to onExitConfirmed, and a quick second press performs the normal back behaviour.
        if (interval >= period) {
            onExitConfirmed()
        } else {
            superBackPressed()
        }
        if (period <= 0) {
            LogUtil.d("BaseActivity", "onBackPressed -> period is less or equals 0: period = $period")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always written as true, so any state restoration marks the next instance as recreated.
        outState.putBoolean("extra_recreate", true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a day/night switch triggers the callback; other configuration changes are ignored
        // here.
        if (isNightModeChanged()) {
            onNightModeChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.i("BaseActivity", "onActivityResult $requestCode, $resultCode")
        if (requestCode == 1001) {
            // Result codes other than OK and CANCELED, including those from other request codes,
            // are ignored.
            when (resultCode) {
                Activity.RESULT_OK -> onStatementAccepted()
                Activity.RESULT_CANCELED -> onStatementRejected()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        FoldStateUtil.removeListener(orientationListener)
        // Cancels this activity's CoroutineScope, stopping every coroutine launched on it.
        cancel()
    }

}
