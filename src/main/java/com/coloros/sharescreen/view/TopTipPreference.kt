/*
 * A preference row showing a top tip bar. Its text, start icon and close icon are filled in each
 * time the row is bound, and it adds no state beyond what COUIPreference holds.
 */
package com.coloros.sharescreen.view

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceViewHolder
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.utils.LogUtil
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.tips.def.COUIDefaultTopTips

/**
 * 顶部提示条 Preference
 *
 */
class TopTipPreference : COUIPreference {
    companion object {
        private const val TAG = "TopTipPreference"
    }

    /**
     * Each shorter constructor passes defaults down the chain, ending with a zero style attribute
     * and a zero style resource in the four-argument super call.
     */
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(
        context,
        attrs,
        0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : this(
        context,
        attrs,
        defStyle,
        0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(
        context, attrs, defStyle, defStyleRes)

    /**
     * 设置提示文本、起始图标和关闭图标
     *
     * @param holder View holder
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The as? cast yields null when the layout has no topTip view or that view is another
        // type, and the row is then left as the layout set it.
        val defaultTopTips: COUIDefaultTopTips? =
            holder.findViewById(R.id.topTip) as? COUIDefaultTopTips
        if (defaultTopTips != null) {
            LogUtil.log(TAG, "onBindViewHolder")
            // Strings and drawables are resolved through the tip view's own context on each bind,
            // so they follow that context's configuration.
            defaultTopTips.setTipsText(defaultTopTips.getContext()
                .getString(R.string.share_from_other_end_content))
            defaultTopTips.setStartIcon(ContextCompat.getDrawable(defaultTopTips.getContext(),
                R.drawable.coui_icon_device_otg_connect))
            defaultTopTips.setCloseDrawable(ContextCompat.getDrawable(defaultTopTips.getContext(),
                R.drawable.coui_icon_topmenu_close))
        }
    }
}
