/*
 * Draws the link text in the privacy-policy link color with no underline, and keeps
 * LinkClickSpan's click forwarding.
 */
package spans

import android.content.Context
import android.text.TextPaint
import com.coloros.sharescreen.common.R

class PrivacyLinkSpan(val context: Context) : LinkClickSpan() {

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.color = context.getColor(R.color.privacy_policy_content_link_text_color)
        textPaint.isUnderlineText = false
    }
}
