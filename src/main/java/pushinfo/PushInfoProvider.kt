/*
 * Supplies push information through a suspending fetch for coroutine callers.
 */
package pushinfo

import com.oplus.sharescreen.domain.entities.push.PushInfo

interface PushInfoProvider {
    /**
     * 异步获取推送信息。
     */
    suspend fun fetchPushInfo(): PushInfo
}
