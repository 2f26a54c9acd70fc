/*
 * Link-share entry that sends the assistance invite as a webpage card to a WeChat chat through the
 * WeChat open SDK. Creating the item builds the API client and registers the app id. The webpage
 * object and request are then reused on each launch, with their fields overwritten every time. The
 * entry is shown only when WeChat is installed.
 */
package sharelink

import android.content.Context
import android.graphics.BitmapFactory
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.statistics.StatisticsManager
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.DrawableTransformUtil
import com.coloros.sharescreen.connecting.R
import com.coloros.sharescreen.connecting.link.view.LinkItem
import com.oplus.sharescreen.data.request.RequestRecordInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatLinkItem : LinkItem {
    companion object LinkItemWX {
        private const val APP_ID = "WECHAT_APP_ID"
    }
    /**
     * Built once per item; init registers the app id with it right away.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(BaseApplication.instance, APP_ID, false)
    private val webpage = WXWebpageObject()
    private val request = SendMessageToWX.Req()

    init {
        api.registerApp(APP_ID)
    }

    override fun isVisible(): Boolean {
        return ConfigUtil.isPackageInstalled(BaseApplication.instance, packageName)
    }

    override fun launch(context: Context?) {
        context?.let {
            shareWebpage(it)
            StatisticsManager.statisticsLinkShareApp("com.tencent.mm")
        }
    }

    override val packageName: String
        get() = "com.tencent.mm"

    private fun shareWebpage(context: Context) {
        try {
            // The card points to the current short link stored in RequestRecordInfo, read fresh on
            // every share.
            webpage.webpageUrl = RequestRecordInfo.assistanceApply.shortLink
            val msg = WXMediaMessage(webpage).apply {
                title = context.getString(R.string.url_invite_card_title)
                description = context.getString(R.string.url_invite_card_summary)
                val bm = BitmapFactory.decodeResource(context.resources, com.coloros.sharescreen.common.R.drawable.ic_share_wx)
                // A missing bitmap throws here and is caught below, so no request is sent.
                thumbData = DrawableTransformUtil.compressBitmap(bm!!, 32)
            }
            request.transaction = createTransaction("webpage")
            request.message = msg
            // Session scene sends the card to a chat conversation.
            request.scene = SendMessageToWX.Req.WXSceneSession
            api.sendReq(request)
        } catch (e: Exception) {
            LogUtil.logError("LinkItemWX", "shareWeChatCard failed exception: $e")
        }
    }

    private fun createTransaction(type: String): String {
        // Appends the current time in milliseconds, so the ID has the form "webpage123456".
        return type + System.currentTimeMillis()
    }
}
