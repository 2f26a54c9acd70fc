/*
 * Keeps a single manager that offers an invitation link in three ways: a bottom-sheet panel, the
 * system share chooser, or a remote request to send the link by SMS. createSharePanel builds the
 * summary text from a prompt plus the short link and stores it in summaryText. shareText uses that
 * text by default, so the default is empty until a panel has been created. jumpToSendSmsLink
 * throttles calls with lastRequestTime and retryDelayMs, sends the request on an IO coroutine
 * scope, then shows the result toast on the main thread.
 */
package com.coloros.sharescreen.connecting.link

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.allViews
import app.identity.DeviceInfoProvider
import app.network.RequestApi
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.link.view.LinkItemView
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIPanelPercentFrameLayout
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.support.appcompat.R as AppCompatR
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import callback.RequestResult
import kotlin.math.abs

/**
 * 链接邀请操作类
 */
class LinkShareManager: KoinComponent {

    companion object {
        /**
         * Synchronized lazy init means concurrent first calls to getInstance still create only one
         * instance.
         */
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LinkShareManager() }

        private const val TAG = "LinkShareManager"

        fun getInstance(): LinkShareManager {
            return lazyInstance.value
        }
    }

    /**
     * 链接对象的sdk操作类
     */
    private val linkRepository: DeviceInfoProvider by inject()

    /**
     * 邀请相关操作类
     */
    private val inviteRepository: RequestApi by inject()

    /**
     * 链接分享内容
     */
    private var summaryText = ""

    /**
     * pm
     */
    val packageManager: PackageManager = BaseApplication.getInstance().packageManager

    /**
     * CoroutineScope
     */
    private val scope = CoroutineScope(SupervisorJob().plus(Dispatchers.IO))

    /**
     * 上一次链接邀请的时间
     */
    private var lastRequestTime = 0L

    /**
     * 发送短信后的冷却时间
     */
    private var retryDelayMs = 10000L

    /**
     * chooseTo 分享普通文本信息.
     */
    fun shareText(context: Context, urlSummary: String = summaryText) {
        // Only ActivityNotFoundException is caught and logged; any other exception from
        // startActivity reaches the caller.
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, urlSummary)

            val chooserIntent = Intent.createChooser(intent, context.getString(R.string.invitation_link))
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context such as the application, so the flag is added only in that case.
            if (context !is Activity) {
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(chooserIntent)
        } catch (e: ActivityNotFoundException) {
            LogUtil.logError(TAG, "chooseToSharePlainText() e=$e")
        }
    }

    /**
     * 创建一个panel view
     */
    @SuppressLint("SetTextI18n")
    fun createSharePanel(activity: Activity): COUIBottomSheetDialog {
        LogUtil.warning(TAG, "createSharePanel() brand=${Build.BRAND}")
        // Apply the style
        val bottomDialogContext = ContextThemeWrapper(activity, AppCompatR.style.Theme_COUI)
        val inflater = LayoutInflater.from(bottomDialogContext)
        // Inflate the layout
        val view = inflater.inflate(R.layout.share_link_panel_layout, null)
        // Each new panel overwrites summaryText, and later shareText calls without an argument
        // share this latest prompt and short link.
        summaryText = bottomDialogContext.getString(R.string.url_invite_panel_summary) + " " + RequestRecordInfo.assistanceApply.shortLink
        val panelSummary = view.findViewById<TextView>(R.id.link_panel_summary)
        panelSummary.text = summaryText
        // Create a COUIBottomSheetDialog
        val bottomDialog = COUIBottomSheetDialog(
            bottomDialogContext,
            com.support.panel.R.style.DefaultBottomSheetDialog
        )
        LogUtil.logInfo(TAG, "createSharePanel() bottomDialog=$bottomDialog")
        bottomDialog.v2(false)
        bottomDialog.setContentView(view)
        val color = bottomDialogContext.resources.getColor(AppCompatR.color.coui_color_background_elevatedWithCard)
        // The bottom sheet container is looked up after setContentView, and its background is set
        // only if it is found.
        val bottomSheet = bottomDialog.findViewById<COUIPanelPercentFrameLayout>(AppCompatR.id.design_bottom_sheet)
        bottomSheet?.setBackgroundColor(color)

        // The dismiss listener only logs the dialog being dismissed.
        bottomDialog.setOnDismissListener {
            onPanelDismiss(bottomDialog, it)
        }

        // The lambda captures this dialog, so a click on any item closes the panel it was bound
        // in.
        val itemClickCallback: () -> Unit = {
            LogUtil.logInfo(TAG, "itemClickCallback() bottomDialog=$bottomDialog")
            bottomDialog.dismiss()
        }
        bindItemClick(view, itemClickCallback)

        // 设置panel是否可以取消
        setCanPanelCancel(bottomDialog, true)
        return bottomDialog
    }

    /**
     * 跳转api，发送短信
     */
    fun jumpToSendSmsLink(context: Context) {
        // abs keeps the gap positive if the clock moves backwards. For example, with a 10000 ms
        // delay, a last request at 0 and a tap at 4000 give 4000 < 10000, so the tap only shows a
        // toast.
        if (abs(System.currentTimeMillis() - lastRequestTime) < retryDelayMs) {
            ToastUtils.showShortToast(context, R.string.switch_role_too_frequent)
            return
        }
        // The time is stored before the request starts, so taps during a request that is still
        // running are throttled too.
        lastRequestTime = System.currentTimeMillis()
        // SupervisorJob keeps the scope alive after one launched request fails, so later sends can
        // still launch.
        scope.launch {
            val sendSmsLinkParam = hashMapOf<String, String>().apply {
                this["vaId"] = linkRepository.getDeviceName()
                this["srcMobile"] = linkRepository.getPackageName()
                this["targetMobile"] = RequestRecordInfo.roomId
                this["roomInfoLink"] = RequestRecordInfo.assistanceApply.roomInfoLink
                this["shortLink"] = RequestRecordInfo.assistanceApply.shortLink
                this["assistanceType"] = "1"
                this["brand"] = context.getString(R.string.request_send_sms_message_brand)
            }

            val ret = inviteRepository.sendSmsLink(sendSmsLinkParam)
            LogUtil.warning(TAG, "jumpToSendSmsLink() ret=$ret")

            // A success resets the cooldown to 10 s. A failure shortens it to 3 s, so a failed
            // send can be retried after 3000 ms rather than 10000.
            val stringResId = if (ret.isSuccess()) {
                retryDelayMs = 10000L
                R.string.send_and_wait_accept
            } else {
                retryDelayMs = 3000L
                // Any result that is not a success is cast to Fail. Codes 1005006 and 1005007
                // select the invite_times_reach_limit message, and all other codes select the
                // retry message.
                when ((ret as RequestResult.Fail).code) {
                    1005006, 1005007 -> {
                        R.string.invite_times_reach_limit
                    }
                    else -> {
                        R.string.invite_sms_fail_retry
                    }
                }
            }
            // Toasts have to be shown on the main thread, so the coroutine switches from the IO
            // dispatcher before showing one.
            withContext(Dispatchers.Main) {
                ToastUtils.showShortToast(context, stringResId)
            }
        }
    }

    fun setCanPanelCancel(panel: COUIBottomSheetDialog, can: Boolean) {
        LogUtil.logInfo(TAG, "setCanPanelCancel() panel=$panel")
        LogUtil.warning(TAG, "setCanPanelCancel() $can")
        panel.setCancelable(can)
        panel.setCanceledOnTouchOutside(can)

        // The cast is safe. If the behavior is not a COUIBottomSheetBehavior, only the cancelable
        // and touch-outside flags change.
        val behavior = panel.behavior as? COUIBottomSheetBehavior<*>
        behavior?.apply {
            // Hideable follows cancelable, so a panel that must stay open cannot be
            // dragged away.
            setHideable(can)
            K {
                can.not()
            }
        }
    }

    private fun onPanelDismiss(bottomDialog: COUIBottomSheetDialog, it: DialogInterface) {
        LogUtil.warning(TAG, "onDismiss bottomDialog=$bottomDialog,")
    }

    fun bindItemClick(view: View, itemClickCallback: () -> Unit) {
        // Returns early for a view that is not a ViewGroup, or for an empty one, because there are
        // no items to bind.
        if (view !is ViewGroup || view.childCount <= 0) {
            return
        }
        // allViews walks the view and all its descendants at any depth, so every nested
        // LinkItemView gets the same callback.
        view.allViews.forEach {
            if (it is LinkItemView) {
                it.setItemClickFunc(itemClickCallback)
            }
        }
    }

}
