/*
 * Shows a statement dialog over a transparent activity and reports whether the user accepted it
 * through the activity result. initViews observes the view model's StateStep LiveData: dialog
 * steps replace any open dialog with either a full-page bottom sheet (FULL_USE) or a security
 * alert dialog, and other steps finish the activity. onCreate and onResume ask needsStatement and
 * finish with RESULT_OK when nothing needs showing. readIntent must run before that check because
 * it sets isSpeechProvider, which decides whether a local ACTION_STATEMENT broadcast with type 1
 * goes out on acceptance.
 */
package com.coloros.sharescreen.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.base.BaseVMActivity
import com.coloros.sharescreen.common.extensions.dismissWhenShowing
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.FoldStateUtil
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtils
import com.coloros.sharescreen.connecting.databinding.TransparentActivityLayoutBinding
import com.coloros.sharescreen.viewmodel.StatementDialogViewModel
import com.garberex.appcompat.dialog.COUISecurityAlertDialogBuilder
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.statement.COUIUserStatementDialog
import com.oplus.sharescreen.domain.entities.statement.StateStep
import d2.b_2
import org.koin.androidx.viewmodel.ext.android.getViewModel
import contract.StatementState

class StatementDialogActivity : BaseVMActivity<StatementDialogViewModel, TransparentActivityLayoutBinding>() {

    /**
     * Last shown dialogs, kept so a new step or onResume can dismiss them; they stay null when a
     * show method bails out early.
     */
    private var bottomSheetDialog: COUIBottomSheetDialog? = null
    private var alertDialog: AlertDialog? = null
    /**
     * Set only by readIntent; when true, acceptance also sends a local broadcast.
     */
    private var isSpeechProvider = false

    override fun getViewModelClass(): Class<StatementDialogViewModel> {
        return StatementDialogViewModel::class.java
    }

    override fun createViewBinding(): TransparentActivityLayoutBinding {
        return TransparentActivityLayoutBinding.inflate(layoutInflater)
    }

    override fun getDefaultOrientation(): Int {
        return 3
    }

    override fun initViews() {
        // Each emitted step first dismisses both dialogs, so at most one statement dialog is
        // visible at a time.
        viewModel.getStateStep().observe(this) { stateStep ->
            LogUtils.logDefault(TAG, "stateStep observed: ${viewModel.getStateStep().value}")
            bottomSheetDialog?.dismissWhenShowing()
            alertDialog?.dismissWhenShowing()
            if (viewModel.isDialogStep(stateStep)) {
                val stateItem = viewModel.createStepHandler(stateStep)
                // The second argument parses as landscape || tablet || (folded && !remapDisabled),
                // since && binds tighter; a folded device with remap disabled and portrait,
                // non-tablet config gives false.
                if (stateStep == StateStep.FULL_USE) {
                    bottomSheetDialog = showFullPageStatement(
                        stateItem, ConfigUtil.isLandscape(this) || FoldStateUtil.isTablet() ||
                                FoldStateUtil.isFolded() && !FoldStateUtil.isFoldRemapDisplayDisabled()
                    )
                } else {
                    alertDialog = showAppStatement(stateItem)
                    adjustPanelDelayed()
                }
            } else {
                // AGREE finishes at once with RESULT_OK; any other non-dialog step finishes with
                // RESULT_CANCELED after a 100 ms post on the main looper.
                if (stateStep == StateStep.AGREE) {
                    this.setResult(RESULT_OK)
                    finish()
                } else {
                    val mHandler = Handler(Looper.getMainLooper())
                    mHandler.postDelayed(Runnable {
                        this.setResult(RESULT_CANCELED)
                        finish()
                    }, 100)
                }
            }
        }
    }

    override fun initViewModel() {
        viewModel = getViewModel<StatementDialogViewModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate with zero resources so the transparent activity opens
        // without an enter animation.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        LogUtils.logTrace(TAG, "onCreate")
        // Reads extras before the needsStatement check, because the early-finish path below
        // depends on isSpeechProvider.
        readIntent(savedInstanceState)

        // When no statement is needed the activity finishes with RESULT_OK without showing any
        // dialog.
        if (!viewModel.needsStatement()) {
            LogUtils.logWarning(TAG, "no need to show statement!")
            if (isSpeechProvider) {
                sendStatementBroadcast(1)
            }
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish so every finish path, including the delayed cancel, uses the
        // slide-out exit animation.
        overridePendingTransition(
            R.anim.no_anim,
            R.anim.slide_out_from_top
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.logTrace(TAG, "onDestroy")
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        LogUtils.logTrace(TAG, "onNewIntent() intent=$newIntent")
    }

    override fun onResume() {
        super.onResume()
        LogUtils.logDefault(TAG, "onResume")
        // Re-checks on every resume; if the statement is no longer needed, open dialogs are
        // dismissed and the activity finishes with RESULT_OK.
        if (!viewModel.needsStatement()) {
            bottomSheetDialog?.dismissWhenShowing()
            alertDialog?.dismissWhenShowing()
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * 从intent中读取信息
     *
     * @param savedInstanceState bundle
     */
    private fun readIntent(savedInstanceState: Bundle?) {
        // savedInstanceState存在的时候，从savedInstanceState去取值。
        val extraBundle = savedInstanceState ?: intent.extras
        LogUtils.logDefault(TAG, "readIntent() extraBundle=$extraBundle")
        viewModel.setStartByLink(
            extraBundle?.getBoolean("extra_statement_for_link_share", false) ?: false)
        // Missing keys or a missing bundle both yield false.
        isSpeechProvider = extraBundle?.getBoolean("SpeechProvider", false) ?: false
    }

    /**
     * Strips only the literal "<br>" tag before HTML parsing, e.g. "a<br>b" becomes "ab"; other
     * forms such as "<br/>" are left in place.
     */
    fun removeLineBreaks(message: String): String {
        return if (message.contains("<br>")) {
            message.replace("<br>", "")
        } else message
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process see it; both callers
     * pass type 1.
     */
    private fun sendStatementBroadcast(type: Int) {
        val intent =
            Intent("sharescreen.Broadcast.action.ACTION_STATEMENT")
        intent.putExtra("type", type)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Handles either LinearLayout or LinearLayoutCompat params; reassigning layoutParams
     * afterwards makes the view request a new layout even when neither type matched.
     */
    private fun setPanelHeight(view: View, height: Int) {
        val layoutParams = view.layoutParams
        if (layoutParams is LinearLayout.LayoutParams) {
            val linearLayoutParams = layoutParams as LinearLayout.LayoutParams
            linearLayoutParams.height = height
        }
        if (layoutParams is LinearLayoutCompat.LayoutParams) {
            val linearCompatParams = layoutParams as LinearLayoutCompat.LayoutParams
            linearCompatParams.height = height
        }
        view.layoutParams = layoutParams
    }

    private fun setPanelWeight(view: View, weight: Float) {
        val layoutParams = view.layoutParams
        if (layoutParams is LinearLayout.LayoutParams) {
            val linearLayoutParams = layoutParams as LinearLayout.LayoutParams
            linearLayoutParams.weight = weight
        }
        if (layoutParams is LinearLayoutCompat.LayoutParams) {
            val linearCompatParams = layoutParams as LinearLayoutCompat.LayoutParams
            linearCompatParams.weight = weight
        }
        view.layoutParams = layoutParams
    }

    /**
     * Posting to the dialog's decor view, even with a zero delay, runs after the current message,
     * once show has built the content so findViewById can find customPanel.
     */
    private fun adjustPanelDelayed() {
        alertDialog?.window?.decorView?.postDelayed({
            // Weight 0 plus WRAP_CONTENT height makes the custom panel size to its content instead
            // of taking leftover space in its linear parent.
            val view = alertDialog?.findViewById<View>(androidx.preference.R.id.customPanel)
            view?.let {
                setPanelWeight(it, 0.0f)
            }
            view?.let {
                setPanelHeight(it, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }, 0)
    }

    /**
     * Index picks this span's listener from the shared list; a null list or null entry is skipped,
     * but the index must be within the list's size.
     */
    private class ClickableLinkSpan(
        context: Context,
        private val listeners: List<OnLinkClickListener?>?,
        private val index: Int
    ) :
        b_2(context) {
        override fun onClick(widget: View) {
            super.onClick(widget)
            // The superclass onClick runs first, then the matching listener fires.
            listeners?.get(index)?.onLinkClick()
        }
    }

    /**
     * 构建可点击的文本
     *
     * @param context  上下文信息
     * @param fullText 完整的授权声明文字
     * @param specials 可点击的部分
     * @return 最终SpannableStringBuilder
     */
    private fun buildClickableText(
        context: Context,
        fullText: String,
        specials: List<String>?,
        listeners: List<OnLinkClickListener?>?
    ): SpannableStringBuilder {
        // Precondition: each special must occur in fullText and listeners must have an entry at
        // each special's index, since spans use indexOf and the loop index.
        val builder = SpannableStringBuilder(fullText)
        if (specials != null) {
            for (i in specials.indices) {
                val special = specials[i]
                // Only the first occurrence of a repeated special gets the link and color spans.
                val linkPosition = fullText.indexOf(special)
                builder.setSpan(
                    ClickableLinkSpan(context, listeners, i),
                    linkPosition, linkPosition + special.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.setSpan(
                    ForegroundColorSpan(getColor(R.color.coui_color_hyperlinks)),
                    linkPosition, linkPosition + special.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return builder
    }

    /**
     * Flags 0 parse in legacy mode, where <u> text becomes an UnderlineSpan; only the first such
     * span becomes clickable.
     */
    private fun buildClickableHtml(
        rawHtml: String, l: ((Activity) -> Unit)?
    ): SpannableStringBuilder {
        val parseHtml = Html.fromHtml(rawHtml, 0)
        val builder = SpannableStringBuilder(parseHtml)
        val underlineSpans = builder.getSpans(0, builder.length, UnderlineSpan::class.java)
        if (underlineSpans.isNotEmpty()) {
            val privacySpan = g0.b_2(this)
            // 点击第一个下划线链接时回调
            privacySpan.a { l?.invoke(this@StatementDialogActivity) }
            // The new spans reuse the range and flags of the first underline span, which itself
            // stays in the text.
            val linkStart = builder.getSpanStart(underlineSpans[0])
            val linkEnd = builder.getSpanEnd(underlineSpans[0])
            val flags = builder.getSpanFlags(underlineSpans[0])
            builder.setSpan(privacySpan, linkStart, linkEnd, flags)
            builder.setSpan(
                ForegroundColorSpan(getColor(R.color.coui_color_hyperlinks)),
                linkStart, linkEnd, flags
            )
        }
        return builder
    }

    /**
     * Returns null when there is no state item or the activity is no longer running, and the
     * caller then stores null.
     */
    private fun showAppStatement(stateItem: StatementState?): AlertDialog? {
        if (stateItem == null) {
            LogUtils.w(TAG, "showAppStatement() stateItem null")
            return null
        }
        if (!isActivityRunning()) {
            LogUtils.logWarning(TAG, "activity is Destroyed")
            return null
        }
        val builder: COUISecurityAlertDialogBuilder = COUISecurityAlertDialogBuilder(this)
        builder.setTitle(stateItem.getTitleRes())
        val message: String = getString(stateItem.getContentRes())
        // Message comes from the state's content resource, with line breaks stripped and then
        // parsed as HTML.
        builder.setMessage(Html.fromHtml(removeLineBreaks(message), 0))
        builder.s0(false)
        builder.y0(true)
        builder.K(true)
        builder.z0(R.string.share_screen_approve_text, R.string.privacy_and_permission_statement)
        builder.v0 { IntentUtils.showPrivacyPage(this@StatementDialogActivity) }
        builder.t0(stateItem.getCancelTextRes())
        builder.x0(stateItem.getConfirmText())
        // Cancelling the dialog reports RESULT_CANCELED and finishes, without going through the
        // view model.
        builder.setOnCancelListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        // The lambda receives a button id: BUTTON_POSITIVE calls onConfirm, BUTTON_NEGATIVE calls
        // onExit, any other id does nothing.
        builder.w0 { which, _ ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> stateItem.onConfirm()
                DialogInterface.BUTTON_NEGATIVE -> stateItem.onExit()
                else -> {
                }
            }
        }
        // Returned dialog is the one stored in alertDialog and later resized by
        // adjustPanelDelayed.
        return builder.show()
    }

    private fun showFullPageStatement(
        stateItem: StatementState?,
        isLandScape: Boolean
    ): COUIBottomSheetDialog? {
        LogUtils.logDefault(
            TAG,
            "showFullPageStatement() $stateItem, $isLandScape"
        )
        if (stateItem == null) {
            LogUtils.w(TAG, "showFullPageStatement() stateItem null")
            return null
        }
        if (!isActivityRunning()) {
            LogUtils.logWarning(TAG, "showFullPageStatement() activity is Destroyed")
            return null
        }
        // specials and listeners are parallel lists with one entry each, so the link at index 0
        // opens the privacy page.
        val specials: MutableList<String> = ArrayList()

        specials.add(getString(R.string.privacy_and_permission_statement))
        val listeners: MutableList<OnLinkClickListener> = ArrayList()
        listeners.add(object : OnLinkClickListener {
            override fun onLinkClick() {
                IntentUtils.showPrivacyPage(this@StatementDialogActivity)
            }
        })
        val userStatementDialog: COUIUserStatementDialog = COUIUserStatementDialog(this)
        userStatementDialog.H4(getDrawable(R.drawable.transparent_activity_app_icon))
        userStatementDialog.L4(getString(R.string.dialog_title_of_welcome))
        userStatementDialog.E4(getString(R.string.share_screen_feature_name_share))
        userStatementDialog.D4(
            getString(
                R.string.share_screen_statement_intro,
                getString(R.string.share_screen_feature_name_share)
            )
        )
        val messageText = getString(stateItem.getContentRes())
        // Content resource is parsed as HTML; its first underlined run opens the privacy page with
        // the activity passed in.
        val description = buildClickableHtml(
            messageText
        ) { IntentUtils.showPrivacyPage(it) }
        userStatementDialog.K4(description)
        // The approval text is formatted with the same privacy string placed in specials, so
        // indexOf in buildClickableText finds it inside the text.
        val text = getString(
            R.string.share_screen_approve_text,
            getString(R.string.privacy_and_permission_statement)
        )
        userStatementDialog.J4(
            buildClickableText(
                this,
                text,
                specials,
                listeners
            )
        )
        userStatementDialog.F4(getString(stateItem.getCancelTextRes()))
        userStatementDialog.G4(getString(stateItem.getConfirmText()))
        userStatementDialog.I4(object : COUIUserStatementDialog.f_2 {
            // Sends the broadcast before onConfirm, so listeners hear of acceptance before the
            // view model moves to its next step.
            override fun b() {
                if (isSpeechProvider) {
                    sendStatementBroadcast(1)
                }
                stateItem.onConfirm()
            }

            override fun a() {
                stateItem.onExit()
            }
        })
        // Cancelling this dialog finishes the activity without calling setResult here.
        userStatementDialog.setOnCancelListener { finish() }
        userStatementDialog.show()
        return userStatementDialog
    }

    /**
     * Callback type for links built by buildClickableText; entries line up with the specials list
     * by index.
     */
    private interface OnLinkClickListener {
        fun onLinkClick()
    }

    companion object {
        private const val TAG = "StatementDialogActivity"
    }
}
