/*
 * A preference row that tints its version text neutral red on every bind. The color is resolved
 * once and then reused.
 */
package com.coloros.sharescreen.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.sharescreen.R
import com.coloros.sharescreen.common.utils.LogUtil
import com.garberex.appcompat.preference.COUIPreference

/**
 * 设置版本信息Preference
 */
class VersionPreference : COUIPreference {
    private val tag: String = "VersionPreference"

    private var versionText: TextView? = null

    /**
     * Zero marks the color as not yet resolved. After the first bind it holds the looked-up color,
     * so later binds skip the resource lookup.
     */
    private var textColor: Int = 0

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(
        context,
        attrs,
        0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * 设置版本信息颜色
     * @param holder [PreferenceViewHolder]
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        LogUtil.log(tag, "onBindViewHolder")
        super.onBindViewHolder(holder)
        // Reassigned on each bind, so the field always refers to the most recently bound holder's
        // view.
        versionText = holder.findViewById(R.id.setting_version) as TextView
        if (textColor == 0) {
            textColor = getContext().getColor(R.color.couiColorPrimaryNeutralRed)
        }
        if (versionText != null) {
            versionText!!.setTextColor(textColor)
        }
    }
}
