/*
 * Shows the other side's shared screen and lets the watcher switch full screen, the microphone and
 * remote control. initViews wires the layouts, binds the texture view to the share controller,
 * applies the intent's resolution and registers connectCallback with StateManager. onDestroy drops
 * pending handler messages, removes that callback and stops the loading timer. Connection events
 * arrive on connectCallback and are moved to the UI thread or a coroutine before they reach views.
 * The fullScreen, remoteControlGranted and barAnimator fields are exposed through public accessors
 * to helpers that are passed this activity.
 */
package com.coloros.sharescreen.sharing.view

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuItemCompat
import androidx.viewbinding.ViewBinding
import app.connect.ConnectCallback
import app.connect.ShareController
import com.coloros.sharescreen.common.base.BaseVMActivity
import com.coloros.sharescreen.common.utils.EndShareDialogHelper
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.common.utils.ScreenSizeUtils
import com.coloros.sharescreen.sharing.R
import com.coloros.sharescreen.sharing.databinding.PreviewActivityRootLayoutBinding
import com.coloros.sharescreen.sharing.provider.FullScreenMenuActionProvider
import com.coloros.sharescreen.sharing.viewmodel.MicrophoneState
import com.coloros.sharescreen.sharing.viewmodel.PreviewViewModel
import com.coloros.sharescreen.sharing.widget.PreviewContentView
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.datatransfer.DataTransferUtils
import com.oplus.sharescreen.domain.entities.datatransfer.TransferData
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import microphone.MicrophoneStateManager
import navbar.NavBarKeyClickListener
import share.ShareStateHolder

/**
 * The watcher's screen: shows the other side's stream in the content view, with a title bar
 * (inviter name or number, full screen and exit) and a bottom bar (remote control, microphone). The helpers
 * beside this file are its parts.
 */
class PreviewActivity : BaseVMActivity<PreviewViewModel, PreviewActivityRootLayoutBinding>() {

    /**
     * Both are created on first access through their Inject initializers, so the first use in
     * initViews triggers creation.
     */
    private val shareController: ShareController by lazy(InjectShareController(this, null, null))
    private val shareStateHolder: ShareStateHolder by lazy(InjectShareStateHolder(this, null, null))

    /**
     * Flipped by the fullscreen menu item and read by showTipsToolOf, so the pull-down handle
     * never appears outside full screen.
     */
    private var fullScreen = false
    /**
     * Only stored here: set true when a control request starts, and read back through
     * getRemoteControlClicked.
     */
    private var remoteControlClicked = false
    /**
     * Gates touch forwarding and nav bar key sends. It changes only in updateRemoteControl, so the
     * button state, controller role and nav bar stay in step with it.
     */
    private var remoteControlGranted = false
    private var resolution: String? = null
    private var quitDialog: AlertDialog? = null
    /**
     * Kept so that a new bar animation can cancel the running one, and so that
     * isAnimationRunningOf can report on it.
     */
    private var barAnimator: ValueAnimator? = null
    /**
     * Cancelled on every full screen change, so delayed hiding started by an earlier entry cannot
     * hide the bars after full screen is left.
     */
    private var hideBarsJob: Job? = null
    private var fullScreenProvider: FullScreenMenuActionProvider? = null

    /**
     * 1 grants control in the normal layout, 2 in full screen (see applyControlPermissionChange).
     */
    private val uiHandler = object : Handler(Looper.getMainLooper()) {
        // Codes other than 1 and 2 are ignored; code 2 grants control first and then slides both
        // bars out.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> updateRemoteControl(true)
                2 -> {
                    updateRemoteControl(true)
                    hideTitleAndBottomBarOf()
                }
            }
        }
    }

    private val connectCallback = object : ConnectCallback {
        override fun onReceiveData(transferData: TransferData) {
            // Only resolution data is acted on; it is posted to the UI thread because handling it
            // touches views.
            if (transferData is TransferData.ResolutionData) {
                runOnUiThread { handleResolutionData(transferData, this@PreviewActivity) }
            }
        }

        override fun onFirstFrameRendered() {
            // Uses postValue, which may be called off the main thread, unlike assigning value.
            viewModel.loading.postValue(false)
            viewModel.stopLoadingTimer()
        }

        override fun onControlPermissionChange(allow: Boolean) {
            launch { applyControlPermissionChange(this@PreviewActivity, allow) }
        }

        override fun onHangUp(reason: HangupReason) {
            LogUtils.debug(TAG, "onHangUp $reason")
            // A hangup and a disconnect both close the screen; onDestroy then unregisters this
            // callback.
            runOnUiThread { finish() }
        }

        override fun onDisconnected() {
            runOnUiThread { finish() }
        }
    }

    override fun createViewBinding() = PreviewActivityRootLayoutBinding.inflate(layoutInflater)

    override fun getViewModelClass() = PreviewViewModel::class.java

    override fun initViews() {
        setSupportActionBar(viewBinding.toolbar)
        // An empty inviter name counts as missing, so the number is shown instead; if both extras
        // are absent the title is null.
        supportActionBar?.title = intent.getStringExtra(EXTRA_INVITER_NAME)?.ifEmpty { null }
            ?: intent.getStringExtra(EXTRA_INVITER_NUMBER)
        viewBinding.previewView.contentLayout = getPreviewContentView()
        viewBinding.previewView.titleLayout = viewBinding.appBarLayout
        viewBinding.previewView.bottomBarLayout = viewBinding.bottomBar

        // The remote stream is drawn into the shared texture view.
        getPreviewContentView().addPreviewTextureView()
        getPreviewContentView().textureView?.let {
            // Only a newly created view is registered as the render view, as the float preview does.
            if (getPreviewContentView().needInitialize) {
                shareController.bindRenderer(it, "main")
            }
            // setLocalView runs whether or not the view was newly bound.
            shareController.setLocalView(it)
        }
        // Without the extra, no preview size is set here.
        intent.getStringExtra(EXTRA_RESOLUTION)?.let {
            setResolution(it)
            applyPreviewSizeOf(it)
        }

        viewBinding.microphone.setOnClickListener { toggleMicrophone() }
        viewBinding.remoteControl.setOnClickListener { onRemoteControlClick() }
        // While control is granted, touches on the stream and the nav bar keys go to the other side.
        getPreviewContentView().textureView?.setOnTouchListener { view, event ->
            if (remoteControlGranted) shareController.onTouch(view, event)
            // Returning the grant flag consumes touches only while controlling; otherwise the view
            // handles them normally.
            remoteControlGranted
        }
        getPreviewContentView().navBarKeyClickListener = object : NavBarKeyClickListener {
            override fun onBackClick() = sendKeyClick(KeyEvent.KEYCODE_BACK)
            override fun onHomeClick() = sendKeyClick(KeyEvent.KEYCODE_HOME)
            override fun onRecentClick() = sendKeyClick(KeyEvent.KEYCODE_APP_SWITCH)
        }
        viewModel.microphoneState.observe(this) { state ->
            viewBinding.microphone.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                if (state == MicrophoneState.OPEN) R.drawable.ic_microphone else R.drawable.ic_microphone_mute,
                0,
                0
            )
        }
        // The stored mic flag is set after the observer is attached, so the first icon matches it.
        viewModel.microphoneState.value = if (MicrophoneStateManager.isMicEnabled(shareStateHolder)) {
            MicrophoneState.OPEN
        } else {
            MicrophoneState.CLOSE
        }
        updateActivityBackground(this, null)
        // Registered after the views exist, because callbacks update them; removed in onDestroy.
        StateManager.getInstance().setCallback(connectCallback)
        // Loading stays true until onFirstFrameRendered clears it and stops the timer.
        viewModel.loading.value = true
        viewModel.startLoadingTimer()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.preview_activity_menu, menu)
        val item = menu.findItem(R.id.fullscreen)
        // as? leaves fullScreenProvider null if the item has some other provider; setFullScreen
        // then skips the icon update.
        fullScreenProvider = (MenuItemCompat.getActionProvider(item) as? FullScreenMenuActionProvider)?.apply {
            setCallback(FullScreenCallback(item, this@PreviewActivity))
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.fullscreen -> {
                setFullScreen(!fullScreen)
                true
            }

            R.id.exit -> {
                // The dialog is kept so that getQuitDialog can reach it.
                quitDialog = EndShareDialogHelper.showEndShareDialog(this, {}, EndScreenSharingAction(this), false)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // Pending grant messages are removed first, so handleMessage cannot update views of a
        // destroyed activity.
        uiHandler.removeCallbacksAndMessages(null)
        StateManager.getInstance().removeCallback(connectCallback)
        viewModel.stopLoadingTimer()
        ControlStateManager.dismissAllDialogs()
        super.onDestroy()
    }

    private fun setFullScreen(enabled: Boolean) {
        fullScreen = enabled
        fullScreenProvider?.updateIcon(enabled)
        getPreviewContentView().textureView?.fullMode = enabled
        // Entering full screen runs one coroutine that hides the bars after a delay and then shows
        // the tips. Leaving it slides the bars back and hides the pull-down handle at once.
        hideBarsJob?.cancel()
        if (enabled) {
            hideBarsJob = launch {
                hideTitleAndBottomBarAfterDelay(this@PreviewActivity)
                showTipsAfterDelay(this@PreviewActivity)
            }
        } else {
            animateBars(0f)
            viewBinding.pullDownIcon.visibility = View.GONE
        }
    }

    private fun animateBars(hiddenFraction: Float) {
        barAnimator?.cancel()
        val title = viewBinding.appBarLayout
        val bottom = viewBinding.bottomBar
        // hiddenFraction 1 animates from 0 to 1, moving the title up and the bottom bar down by
        // their full heights; 0 animates from 1 to 0 and brings them back. Heights are read on
        // every frame.
        barAnimator = ValueAnimator.ofFloat(1f - hiddenFraction, hiddenFraction).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                title.translationY = -title.height * value
                bottom.translationY = bottom.height * value
            }
            start()
        }
    }

    private fun toggleMicrophone() {
        // The stored flag is the source of truth: it is flipped, saved, passed to the controller
        // and then mirrored into microphoneState for the icon.
        val enabled = !MicrophoneStateManager.isMicEnabled(shareStateHolder)
        MicrophoneStateManager.setMicEnabled(enabled, shareStateHolder)
        shareController.setShareScreenMicEnabled(enabled)
        viewModel.microphoneState.value = if (enabled) MicrophoneState.OPEN else MicrophoneState.CLOSE
    }

    private fun onRemoteControlClick() {
        // A click while granted gives control up: it sends request state 0 and clears the grant
        // locally without waiting for a reply. Otherwise the click is recorded and the request
        // dialog shown; nothing is granted here.
        if (remoteControlGranted) {
            DataTransferUtils.sendRequestControlData(0)
            updateRemoteControl(false)
        } else {
            setRemoteControlClicked(true)
            ControlStateManager.showAllowScreenControlRequest(this)
        }
    }

    private fun sendKeyClick(keyCode: Int) {
        // Keys are dropped silently while control is not granted.
        if (remoteControlGranted) {
            DataTransferUtils.sendKeyClickData(keyCode)
        }
    }

    private fun updateRemoteControl(granted: Boolean) {
        // The flag, button selection, controller role and nav bar all change together here.
        remoteControlGranted = granted
        viewBinding.remoteControl.isSelected = granted
        shareController.requestChangeRole(granted)
        getPreviewContentView().showNavBar(granted)
    }

    /**
     * Java callers see this as viewBindingOf.
     */
    @JvmName("viewBindingOf")
    fun getViewBinding(): ViewBinding = viewBinding

    @JvmName("viewModelOf")
    fun getViewModel(): PreviewViewModel = viewModel

    fun getPreviewContentView(): PreviewContentView = viewBinding.contentBinding.contentView

    fun getQuitDialog(): AlertDialog? = quitDialog

    fun getUiHandler(): Handler = uiHandler

    fun isFullScreenOf(): Boolean = fullScreen

    /**
     * False both when no animation has started and when the last one has ended.
     */
    fun isAnimationRunningOf(): Boolean = barAnimator?.isRunning == true

    fun getRemoteControlClicked(): Boolean = remoteControlClicked

    fun setRemoteControlClicked(clicked: Boolean) {
        remoteControlClicked = clicked
    }

    /**
     * Tells the other side its control was refused here (request state 3).
     */
    fun sendDataFlagThree() {
        DataTransferUtils.sendRequestControlData(3)
        // The local grant is cleared as well, as in onRemoteControlClick.
        updateRemoteControl(false)
    }

    fun setResolution(resolution: String) {
        this.resolution = resolution
    }

    fun applyPreviewSizeOf(resolution: String) {
        // ScreenSizeUtils turns the resolution string into a size; nothing is applied when the
        // texture view is absent.
        val size = ScreenSizeUtils.getScreenSize(this, resolution)
        getPreviewContentView().textureView?.setPreviewSize(size.x, size.y)
    }

    fun hideTitleAndBottomBarOf() {
        animateBars(1f)
    }

    /**
     * In full screen the pull-down handle shows how to bring the bars back.
     */
    fun showTipsToolOf() {
        if (fullScreen) {
            viewBinding.pullDownIcon.visibility = View.VISIBLE
        }
    }

    fun endScreenSharing() {
        LogUtils.debug(TAG, "endScreenSharing")
        // canHangUp is called with END_SHARING before finish, which leads to the onDestroy
        // cleanup.
        shareController.canHangUp(HangupReason.END_SHARING)
        finish()
    }

    companion object {
        private const val TAG = "PreviewActivity"
        private const val EXTRA_INVITER_NAME = "inviter_name"
        private const val EXTRA_INVITER_NUMBER = "inviter_number"
        private const val EXTRA_RESOLUTION = "resolution"
    }
}
