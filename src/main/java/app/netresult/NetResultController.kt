/*
 * Turns server failure codes into user feedback. Each code is logged, and codes in four listed
 * groups each show a short toast from the application context. For the token and kick-off groups,
 * RequestRecordInfo.enabled is set to true before launchShareScreen restarts the share-screen
 * activity, so the flag is set before that activity starts.
 */
package app.netresult

import android.content.Intent
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.oplus.sharescreen.data.R
import com.oplus.sharescreen.data.request.RequestRecordInfo

/**
 * 网络请求结果控制
 */
object NetResultController {

    /**
     * 处理失败码
     */
    fun dealFailCode(code: Int, msg: String) {
        LogUtil.error(
            "NetResultController",
            "dealFailCode() " + code + ", " + msg
        )
        // Any code outside the listed groups falls to else and is only logged; for example,
        // 1003005 shows no toast.
        when (code) {
            1002001, 1002002 -> showAuthPhoneFail()
            1004001 -> showApplyParamsFail()
            1003001, 1003002, 1003003, 1003004 -> handleTokenInvalid()
            1003006, 1003007 -> handleKickOff()
            else -> {}
        }
    }

    fun launchShareScreen() {
        val context = BaseApplication.getInstance()
        val intent = Intent("coloros.intent.action.SHARE_SCREEN")
        // Limiting the implicit action to this app's own package means no other app can handle it.
        intent.setPackage(context.packageName)
        // NEW_TASK is needed to start from the application context rather than an activity, and
        // CLEAR_TASK clears the target task first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    /**
     * 显示获取手机号失败提示
     */
    private fun showAuthPhoneFail() {
        ToastUtils.showShortToast(BaseApplication.getInstance(), R.string.auth_get_phone_fail)
    }

    /**
     * 显示获取签名参数失败提示
     */
    private fun showApplyParamsFail() {
        ToastUtils.showShortToast(
            BaseApplication.getInstance(),
            R.string.apply_get_params_fail
        )
    }

    /**
     * 处理token过期
     */
    private fun handleTokenInvalid() {
        ToastUtils.showShortToast(
            BaseApplication.getInstance(),
            R.string.login_token_invalid2
        )
        RequestRecordInfo.enabled = true
        launchShareScreen()
    }

    /**
     * 处理账号下线
     */
    private fun handleKickOff() {
        ToastUtils.showShortToast(
            BaseApplication.getInstance(),
            R.string.login_kick_off2
        )
        RequestRecordInfo.enabled = true
        launchShareScreen()
    }
}
