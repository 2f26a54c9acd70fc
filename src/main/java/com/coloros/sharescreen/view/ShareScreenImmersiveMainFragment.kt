/*
 * Immersive variant of the main share-screen fragment. It turns sharing off in the view model,
 * removes the settings button and loads its own preference XML. It observes three LiveData values.
 * authFinished finishes the host activity. authType either handles a failure or shares
 * automatically and finishes. authResult starts an automatic authorisation check after login. The
 * authType and authResult observers reset their value after acting, because LiveData delivers the
 * last value again to a new observer. Dismissing the dialog that is handed out through
 * dismissListener also finishes the host activity.
 */
package com.coloros.sharescreen.view

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.coloros.sharescreen.AuthType
import com.coloros.sharescreen.R
import com.coloros.sharescreen.base.BaseShareScreenMainFragment
import com.coloros.sharescreen.common.utils.LogUtils
import com.oplus.sharescreen.domain.entities.state.share.ShareType

class ShareScreenImmersiveMainFragment : BaseShareScreenMainFragment() {

    override fun initData() {
        super.initData()
        // Runs after super.initData, so it overrides whatever the base set.
        shareScreenViewModel.sharingEnabled.value = false
    }

    override fun initView(view: View) {
        val container = view as ViewGroup
        val settingsBtn = view.findViewById<View>(R.id.settings)
        // Removes the settings button from the root view group, which means this layout only works
        // if the button is a direct child of the root.
        container.removeView(settingsBtn)
    }

    fun getTitleText(): String {
        return resources.getString(R.string.quick_share_scan_qr_code)
    }

    override val preferencesResId: Int = R.xml.quick_share_immersive_main_preference

    private var dismissListener2: DialogInterface.OnDismissListener? =
        DialogInterface.OnDismissListener {
            // activity is null once the fragment is detached, and in that case dismissing does
            // nothing.
            activity?.finish()
        }

    override val dismissListener: DialogInterface.OnDismissListener?
        get() = dismissListener2

    override fun initEvents() {
        shareScreenViewModel.apply {
            authFinished.observe(viewLifecycleOwner) {
                LogUtils.logDebugMessage(
                    TAG,
                    "startObserve() need finish MainActivity: $it"
                )
                if (it) {
                    activity?.finish()
                }
            }
            authType.observe(viewLifecycleOwner) {
                LogUtils.logDebugMessage(TAG, "startObserve() authType: $it")
                when (it) {
                    AuthType.AUTH_FAIL -> {
                        onAuthFail()
                        // Reset so a recreated view's observer does not run onAuthFail again for
                        // the same failure.
                        authType.value = AuthType.AUTH_NONE
                    }
                    AuthType.AUTH_AUTO -> {
                        shareAndFinish()
                        // Reset so the share is not started twice when the value is delivered
                        // again.
                        authType.value = AuthType.AUTH_NONE
                    }
                    else -> {
                    }
                }
            }
            authResult.observe(viewLifecycleOwner) {
                LogUtils.logDebugMessage(TAG, "startObserve() isReturnFromLogin it: $it")
                //收到登录回调后开始授权
                if (it) {
                    // Passes AUTH_AUTO, the same value the authType observer above answers by
                    // calling shareAndFinish.
                    shareScreenViewModel.checkAuthorization2(context, AuthType.AUTH_AUTO)
                    // Cleared so that only a fresh true value starts another check.
                    authResult.value = false
                }
            }
        }
    }

    companion object {
        private const val TAG = "ShareScreenImmersiveMainFragment"

        fun newInstance(): ShareScreenImmersiveMainFragment {
            return ShareScreenImmersiveMainFragment()
        }
    }

    fun shareAndFinish() {
        // Opens the invitation page first and then finishes the host activity, so the new page is
        // already launching when this one closes.
        startInvitationPage(ShareType.APPLY_SCREEN_SEND, true)
        activity?.finish()
    }
}
