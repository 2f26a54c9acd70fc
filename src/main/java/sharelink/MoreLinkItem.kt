/*
 * Catch-all link-share entry that is always visible. It has an empty package name, an icon and a
 * name taken from resources, and it hands the link to the generic text share while recording
 * "more" in statistics.
 */
package sharelink

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.link.LinkShareManager
import com.coloros.sharescreen.connecting.link.view.LinkItem

class MoreLinkItem : LinkItem {
    companion object {}

    override fun launch(context: Context?) {
        context?.let {
            // Does nothing when the context is null, so no statistic is recorded either.
            LinkShareManager.getInstance().shareText(it)
            StatisticsManager.statisticsLinkShareApp("more")
        }
    }

    override fun getIcon(): Drawable? {
        return ContextCompat.getDrawable(BaseApplication.instance, R.drawable.link_panel_item_more_svg)
    }

    override fun isVisible(): Boolean {
        return true
    }

    override val packageName: String
        get() = ""

    override fun getName(): String {
        return BaseApplication.instance.getString(R.string.url_invite_panel_item_more)
    }
}
