/*
 * Link-share entry for SMS. It resolves the device's default SMS app on every packageName read and
 * falls back to the stock messaging package. The entry is shown only when the resolved package is
 * installed. Launching opens the send-SMS flow and records a statistics event.
 */
package sharelink

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Telephony
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.link.LinkShareManager
import com.coloros.sharescreen.connecting.link.view.LinkItem

class MmsLinkItem : LinkItem {
    companion object LinkItemMMS {}

    override fun isVisible(): Boolean {
        val app = BaseApplication.instance
        // packageName runs the lookup, so each visibility check queries Telephony again.
        return ConfigUtil.isPackageInstalled(app, packageName)
    }

    override fun launch(context: Context?) {
        context?.let {
            LinkShareManager.getInstance().jumpToSendSmsLink(it)
            StatisticsManager.statisticsLinkShareApp("com.android.mms")
        }
    }

    private fun getDefaultSmsPkg(): String {
        try {
            val app = BaseApplication.instance
            val pkg = Telephony.Sms.getDefaultSmsPackage(app) ?: ""
            LogUtil.warn("LinkItemMMS", "getDefaultSmsPkg() = $pkg")
            // Falls back when no default is reported or the reported package is not installed.
            return if (ConfigUtil.isPackageInstalled(app, pkg)) pkg else "com.android.mms"
        } catch (e: PackageManager.NameNotFoundException) {
            // On a lookup error this only logs and drops to the fallback below.
            LogUtil.logError("LinkItemMMS", "getDefaultSmsPkg() Exception=$e")
        }
        return "com.android.mms"
    }

    override val packageName: String
        get() = getDefaultSmsPkg()
}
