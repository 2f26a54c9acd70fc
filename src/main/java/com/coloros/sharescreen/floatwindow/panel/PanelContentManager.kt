/*
 * Holds the single bottom-panel dialog shown while sharing the screen, along with the switch
 * objects behind it, such as the microphone and in-app entrance switches. showBottomPanel builds
 * and shows the dialog. If a panel is already showing, it only refreshes the cancel flags and
 * switch states. dismissPanel and the dialog's dismiss listener clear the stored reference. The
 * stop button goes through stopShare to the end-sharing confirmation. updateMicState works out the
 * mic switch from live or cached mic flags via resolveMicState and, unless told not to, sends the
 * result to the controller.
 */
package com.coloros.sharescreen.floatwindow.panel

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.ContactsUtil
import com.coloros.sharescreen.common.utils.EndShareDialogHelper
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.floatwindow.FloatWindowApplication
import com.coloros.sharescreen.floatwindow.R
import com.coloros.sharescreen.floatwindow.floatwindow.FloatWindowManager
import com.coloros.sharescreen.floatwindow.panel.entity.EntranceSwitchRole
import com.coloros.sharescreen.floatwindow.panel.entity.MicSwitch
import com.coloros.sharescreen.floatwindow.panel.entity.ScreenControlSwitch
import com.coloros.sharescreen.floatwindow.panel.entity.ShareInAppEntrance
import com.coloros.sharescreen.floatwindow.panel.entity.TraceSwitchItem
import com.coloros.sharescreen.statemanager.StateManager
import com.coloros.sharescreen.statemanager.securitypagestate.SecurityPageManager
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.sharescreen.domain.entities.state.connect.HangupReason
import app.compat2.WindowManagerCompat
import app.connect.ShareController
import microphone.MicrophoneStateManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import share.ShareLaunchData
import share.ShareStateHolder

object PanelContentManager : KoinComponent {
    /**
     * The panel currently kept; null when none is held. isPanelShowing and setCanPanelCancel read
     * it, and each new panel replaces it.
     */
    var dialog: AlertDialog? = null

    /**
     * Injected lazily, but the switch fields below read switchRepository while the object
     * initializes, so the first use of PanelContentManager already resolves it.
     */
    private val switchRepoLazy: Lazy<ShareStateHolder> = inject()
    val switchRepository: ShareStateHolder get() = switchRepoLazy.value

    val callController: ShareController by inject()

    /**
     * Supplies the packageName and title used to find the viewer's display name in the panel
     * summary.
     */
    private val panelRepoLazy: Lazy<ShareLaunchData> = inject()
    val panelRepository: ShareLaunchData get() = panelRepoLazy.value

    /**
     * Whether the panel can be cancelled, by pressing on the scrim area outside
     * of the panel or the back button.
     */
    var canCancel = true

    /**
     * Created once with the object; release resets these same instances instead of replacing them.
     */
    val micSwitchState: MicSwitch = MicSwitch(switchRepository, callController)
    val panelState: TraceSwitchItem = TraceSwitchItem()
    val sharingSession: ScreenControlSwitch = ScreenControlSwitch()
    val entranceSwitchRole: EntranceSwitchRole = EntranceSwitchRole(switchRepository, callController)
    val switchStateController: ShareInAppEntrance = ShareInAppEntrance(callController)

    /**
     * Called when the bottom panel is dismissed.
     */
    interface DismissCallback {
        fun onDismiss()
    }

    val isPanelStateOn: Boolean get() = panelState.isOpen()
    val isPanelShowing: Boolean get() = dialog?.isShowing == true

    /**
     * Only DISABLE, OPEN and CLOSE are forwarded to the entrance controller; any other value is
     * ignored.
     */
    fun updateInAppEntranceState(switchState: SwitchState) {
        when (switchState) {
            SwitchState.DISABLE -> switchStateController.setSwitchState(SwitchState.DISABLE)
            SwitchState.OPEN -> switchStateController.setSwitchState(SwitchState.OPEN)
            SwitchState.CLOSE -> switchStateController.setSwitchState(SwitchState.CLOSE)
            else -> {
            }
        }
    }

    /**
     * Asks the entrance role and the entrance controller to notify their current state again, as
     * done when a panel that is already showing is requested.
     */
    fun refreshStates() {
        entranceSwitchRole.notifyChanged()
        switchStateController.notifyChanged()
    }

    /**
     * Returns the switches to their starting state but leaves the dialog alone; dismissPanel must
     * be called separately to close it.
     */
    fun release() {
        LogUtils.d("PanelContentManager", "release()")
        panelState.reset()
        sharingSession.reset()
        switchStateController.setSwitchState(SwitchState.CLOSE)
        micSwitchState.setState(SwitchState.CLOSE)
    }

    /**
     * One flag drives both back-button cancel and touch-outside cancel; with no dialog nothing
     * happens, and canCancel itself is not changed here.
     */
    fun setCanPanelCancel(cancelable: Boolean) {
        LogUtils.i("PanelContentManager", "setCanPanelCancel() panel=$dialog")
        LogUtils.d("PanelContentManager", "setCanPanelCancel() $cancelable")
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    /**
     * Locks on the object, so concurrent calls cannot both pass the showing check and create two
     * dialogs.
     */
    @Synchronized
    fun showBottomPanel(cancelable: Boolean?, dismissCallback: DismissCallback?) {
        LogUtils.i("PanelContentManager", "showBottomPanel() panel=$dialog")
        LogUtils.d("PanelContentManager", "showBottomPanel() canCancel=$cancelable, showing=$isPanelShowing")
        // A null argument keeps the last value: showBottomPanel(false, ...) then
        // showBottomPanel(null, ...) leaves the panel non-cancelable.
        canCancel = cancelable ?: canCancel
        // When already visible, the dismissCallback passed in this call is not registered; only
        // the flags and switch states are refreshed.
        if (isPanelShowing) {
            setCanPanelCancel(this.canCancel)
            refreshStates()
            LogUtils.w("PanelContentManager", "showBottomPanel() already showing, return")

        } else {
            // Wraps the display context in AppBaseTheme so the inflated layout and the dialog
            // resolve that theme's attributes.
            val context: Context =
                ContextThemeWrapper(
                    ConfigUtil.getDisplayContext(
                        FloatWindowApplication.getInstance(),
                    ),
                    com.coloros.sharescreen.common.R.style.AppBaseTheme,
                )
            val dialogView: View = LayoutInflater.from(context).inflate(R.layout.panel_bottom_layout, null)

            val titleText = dialogView.findViewById<View>(R.id.tv_panel_summary) as TextView
            // The name found from the package and title fills the placeholder of the summary
            // string.
            val friendName = ContactsUtil.getDisplayName(
                context,
                panelRepository.packageName,
                panelRepository.title,
            )
            titleText.text = context.getString(R.string.panel_summary_who_in_watching, friendName)

            //定义挂断按钮的点击事件
            val btnStopShare: TextView = dialogView.findViewById(R.id.tv_stop_share)
            btnStopShare.setOnClickListener(View.OnClickListener { v -> stopShare() })

            val btnReadOperate: PanelSwitchView = dialogView.findViewById(R.id.btn_operate_trace)
            // The trace button is hidden when listening for security pages is not supported.
            if (!(SecurityPageManager.instance.isSupportSecurityPageListen())) {
                btnReadOperate.visibility = View.GONE
            }
            // On a folded device the stop button gets a larger bottom margin; if its layout params
            // are not ConstraintLayout params, the cast throws and the default margin stays.
            try {
                if (FoldStateUtil.isFolded()) {
                    val lp: ViewGroup.MarginLayoutParams? = btnStopShare.getLayoutParams() as
                            ConstraintLayout.LayoutParams?
                    lp?.bottomMargin =
                        BaseApplication.getInstance().getResources()
                            .getDimensionPixelSize(R.dimen.panel_btn_margin_bottom_fold_screen)
                    btnStopShare.setLayoutParams(lp)
                }
            } catch (e: ClassCastException) {
                LogUtils.w("PanelContentManager", "class cast to ConstraintLayout.LayoutParams error")
            }

            val dialogBuilder: COUIAlertDialogBuilder = COUIAlertDialogBuilder(
                context, com.support.dialog.R.style.COUIAlertDialog_Bottom,
            )
            LogUtils.i("PanelContentManager", "showBottomPanel() create dialogBuilder=$dialogBuilder")
            dialogBuilder.setTitle(R.string.panel_title_sharing_screen)
            dialogBuilder.setView(dialogView)
            dialogBuilder.setOnDismissListener(
                DialogInterface.OnDismissListener { di ->
                    LogUtils.d(
                        "PanelContentManager",
                        "BottomPanel OnDismiss mBottomSheetDialog=" + dialog
                                + ", mBottomSheetDialog?.isShowing=" + dialog?.isShowing()
                                + " bottomDialog=" + dialogBuilder,
                    )
                    // Keep a dialog that is still showing.
                    if (dialog?.isShowing == false) {
                        dialog = null
                    }
                    // Runs on every dismiss of this dialog, whether by the stop flow,
                    // dismissPanel, back or an outside touch.
                    dismissCallback?.onDismiss()
                },
            )

            // The overlay window type is set before show(), since the window type is read when the
            // window is added.
            dialog = dialogBuilder.create()
            dialog?.getWindow()?.setType(WindowManagerCompat.getLegacyOverlayType())
            dialog?.show()
            // Recolors the dialog's root view with the elevated card background; if that view is
            // not found, the step is skipped.
            val colorRadiusBg: Int = context.getResources()
                .getColor(com.support.appcompat.R.color.coui_color_background_elevatedWithCard)
            dialog?.findViewById<LinearLayoutCompat>(com.support.dialog.R.id.rootView)
                ?.setBackgroundColor(colorRadiusBg)

            dialogBuilder.c0()

            // Applies the resolved canCancel to the new dialog, since the builder set no cancel
            // flags of its own.
            setCanPanelCancel(canCancel)
            LogUtils.i("PanelContentManager", "showBottomPanel() end panel=$dialog")
        }
    }

    /**
     * Returns early if an end-share dialog is already up. Otherwise the first action does nothing,
     * the second calls canHangUp with END_SHARING, and the dialog is handed to FloatWindowManager.
     */
    fun showFinishDialog() {
        if (EndShareDialogHelper.isShowing()) {
            return
        }
        val alertDialog =
            EndShareDialogHelper.showEndShareDialog(
                FloatWindowApplication.getInstance(),
                {},
                { callController.canHangUp(HangupReason.END_SHARING) },
            )
        FloatWindowManager.setPanelAlertDialog(alertDialog)
    }

    fun stopShare() {
        LogUtils.d("PanelContentManager", "stopShare()")
        // The panel is dismissed first only while the app is in the background; the confirmation
        // dialog follows in both cases.
        if (BaseApplication.getInstance().isInBackground()) {
            dismissPanel()
        }
        showFinishDialog()
    }

    /**
     * With noHangUp true, the state follows the live mic flag and nothing is sent. Otherwise it
     * follows the cached flag and is sent to the controller; during a phone share the state is
     * DISABLE, so false is sent.
     */
    fun updateMicState(noHangUp: Boolean = false) {
        micSwitchState.setState(
            resolveMicState(
                noHangUp,
                MicrophoneStateManager.isMicEnabled(switchRepository),
                StateManager.getInstance().isPhoneSharing(),
                MicrophoneStateManager.cachedMicEnabled,
            ),
        )
        if (!noHangUp) {
            callController.setShareScreenMicEnabled(micSwitchState.getState() == SwitchState.OPEN)
        }
    }

    /**
     * delayed is not read, so the panel is dismissed at once. Cancel is re-enabled first, and the
     * reference is dropped right after dismiss().
     */
    fun dismissPanel(delayed: Boolean = true) {
        LogUtils.i("PanelContentManager", "dismiss() panel=$dialog")
        LogUtils.d("PanelContentManager", "dismiss()")
        setCanPanelCancel(true)
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Works out the microphone switch state from the given flags.
     */
    @VisibleForTesting
    fun resolveMicState(
        noHangUp: Boolean,
        micEnabled:Boolean,
        phoneSharing: Boolean,
        cacheMicEnabled:Boolean
    ): SwitchState {
        // Only one flag counts per case: noHangUp=false, micEnabled=true, cacheMicEnabled=false
        // gives CLOSE, because the cached flag decides.
        val micOn =
            if (noHangUp) {
                if (micEnabled) SwitchState.OPEN else SwitchState.CLOSE
            }else{
                if (cacheMicEnabled) SwitchState.OPEN else SwitchState.CLOSE
            }

        LogUtils.d("PanelContentManager", "updateMicState() $phoneSharing, ${micOn == SwitchState.OPEN}")
        // Phone sharing outranks both flags: phoneSharing=true gives DISABLE even when micOn is
        // OPEN.
        return when {
            phoneSharing -> SwitchState.DISABLE
            micOn == SwitchState.OPEN -> SwitchState.OPEN
            else -> SwitchState.CLOSE
        }
    }
}
