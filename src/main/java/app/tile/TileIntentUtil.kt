/*
 * Builds the intent a tile launch should start and routes link-share intents. getTileLaunchIntent
 * first reuses any running screen from activityClasses. Only when none is running does it fall
 * back, in order, to a pending connecting request, the waiting screen, the link verify screen, or
 * the main screen. getConnectingIntent consumes a one-shot flag in ConnectingFlags, and
 * resolveLinkShareIntent opens the verify screen for a link id once the statement is agreed.
 */
package app.tile

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.viewbinding.ViewBinding
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.base.BaseVMActivity
import com.coloros.sharescreen.common.base.BaseViewModel
import com.coloros.sharescreen.common.extensions.isActivityRunning
import com.coloros.sharescreen.common.utils.IntentUtils
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ToastUtils
import com.coloros.sharescreen.connecting.initiator.view.ImmersiveWaitingActivity
import com.coloros.sharescreen.connecting.initiator.view.StartShareActivity
import com.coloros.sharescreen.connecting.initiator.view.WaitingActivity
import com.coloros.sharescreen.connecting.receiver.view.InCallLinkVerifyActivity
import com.coloros.sharescreen.connecting.receiver.view.InCallingActivity
import com.coloros.sharescreen.sharing.view.PreviewActivity
import com.coloros.sharescreen.view.ShareScreenMainActivity
import com.oplus.sharescreen.data.request.RequestIntentFactory
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.oplus.sharescreen.domain.entities.state.share.ShareState
import share.ShareLaunchData
import share.ShareStateHolder
import kotlin.jvm.JvmStatic
import statement.StatementRepository
import connecting.ConnectingFlags

object TileIntentUtil {


        /**
         * The order matters: getTileLaunchIntent opens the first activity in this list that is
         * found running.
         */
        @JvmField
        val activityClasses = arrayOf<Class<out BaseVMActivity<out BaseViewModel, out ViewBinding>>>(
            PreviewActivity::class.java,
            InCallingActivity::class.java,
            WaitingActivity::class.java,
            ImmersiveWaitingActivity::class.java,
        )


        @JvmStatic
        fun getConnectingIntent(conState: ShareStateHolder, appContext: Context): Intent? {
            LogUtil.logNotice("TileIntentUtil", "getConnectingIntentIfNeed ${RequestRecordInfo.sharing}, ${ConnectingFlags.isConnectingNeeded()}")
            // Null unless the share state is WAITING and the flag is set; when both hold, the flag
            // is cleared before building, so a second call returns null until something sets it
            // again.
            return if (conState.shareState != ShareState.WAITING || !ConnectingFlags.isConnectingNeeded()) {
                null
            } else{
                ConnectingFlags.setConnectingNeeded(false)
                RequestIntentFactory.buildInCallingIntent(appContext, RequestRecordInfo.pushApplyInfo)
            }
        }


        /**
         * get tile launch intent
         */

        @JvmStatic
        fun getTileLaunchIntent(context: Context, conState: ShareStateHolder, conInfo: ShareLaunchData, immersiveMode: Boolean = false): Intent {
            LogUtil.logNotice("TileIntentUtil", "getTileLaunchIntent() $immersiveMode")
            // A var because the connecting branch swaps in a different Intent object instead of
            // configuring this one.
            var intent = Intent()

            // any stops at the first running match, so only that class is set; with
            // PreviewActivity and WaitingActivity both running, PreviewActivity opens.
            val foundRunning = activityClasses.any { activityClass ->
                val foundActivity = BaseApplication.getInstance().findActivityByName(activityClass.name)
                if (foundActivity != null && foundActivity.isActivityRunning()) {
                    LogUtil.logNotice("TileIntentUtil", "foundRunning ${activityClass.name}")
                    intent.setClass(context, activityClass)
                    // NEW_TASK lets the intent be started from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    true
                } else {
                    false
                }
            }

            if (!foundRunning) {
                // Called only when nothing is running, so the connecting flag is consumed only on
                // this path.
                val connectingIntent = getConnectingIntent(conState, context)
                // Looked up whether or not it is running; the immersive branch needs only its
                // presence, while the final branch checks that it is running before finishing it.
                val foundVerifyActivity = BaseApplication.getInstance().findActivityByName(InCallLinkVerifyActivity::class.java.name)
                if (connectingIntent != null) {
                    LogUtil.logNotice("TileIntentUtil", "!foundRunning, go to incalling")
                    intent = connectingIntent.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                } else if (conInfo.isLaunched && conState.shareState == ShareState.WAITING && conState.isSharing) {
                    LogUtil.logNotice("TileIntentUtil", "!foundRunning, immersiveMode, go to waiting")
                    // setClass returns the same intent, so the flags apply to it; CLEAR_TOP with
                    // SINGLE_TOP reuses an existing WaitingActivity instead of stacking a new one.
                    intent.setClass(context, WaitingActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    conInfo.extras?.let { intent.putExtras(it) }
                } else if (foundVerifyActivity != null && immersiveMode) {
                    LogUtil.logNotice("TileIntentUtil", "!foundRunning, bring front link verify")
                    intent.setClass(context, InCallLinkVerifyActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                } else {
                    // Running verify and start-share screens are finished first, and CLEAR_TASK
                    // below clears the task the main screen starts in.
                    foundVerifyActivity?.takeIf { it.isActivityRunning() }?.finish()
                    BaseApplication.getInstance().findActivityByName(StartShareActivity::class.java.name)?.apply {
                        if (isActivityRunning()) {
                            LogUtil.logWarning("TileIntentUtil", "finish running activity startShareActivity")
                            finish()
                        }
                    }
                    LogUtil.logNotice("TileIntentUtil", "!foundRunning, go to main")
                    intent.setClass(context, ShareScreenMainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                }
            }
            return intent
        }

        @JvmStatic
        fun isLinkShareIntent(action: String?): Boolean {
            LogUtil.logNotice("TileIntentUtil", "isLinkShareIntent() action=$action")
            // Exact match on the action; null gives false.
            return action == "sharescreen.intent.action.LINK_SHARE_ROUTER"
        }

        /**
         * Returns true whenever the link intent has a non-blank id, even if the statement is not
         * agreed or the activity is null and nothing starts; the toast appears only for a blank id
         * after agreement.
         */
        @JvmStatic
        fun resolveLinkShareIntent(activity: Activity?, statementRepo: StatementRepository): Boolean {
            LogUtil.logNotice("TileIntentUtil", "resolveLinkShareIntent()")
            val isLinkShareIntent = isLinkShareIntent(activity?.intent?.action)
            var isLinkIntentHandled = false
            if (isLinkShareIntent) {
                val id = IntentUtils.getStringExtraSafe(activity?.intent, "id")
                LogUtil.logNotice("TileIntentUtil", "resolveLinkShareIntent() linkId=$id")
                id.takeIf { it.isNotBlank() }?.let {
                    if (statementRepo.isAgreed() && activity != null) {
                        val intent = Intent(activity, InCallLinkVerifyActivity::class.java).apply {
                            putExtra("id", id)
                            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                        activity.startActivity(intent) }
                    // This true makes the following let run for every non-blank id, whether or not
                    // the start above happened.
                    true
                }?.let {
                    isLinkIntentHandled = true
                }
                if (!isLinkIntentHandled && statementRepo.isAgreed()) {
                    ToastUtils.showShortToast(activity, R.string.share_invalid_params_hint)
                }
            }
            return isLinkIntentHandled
        }

}
