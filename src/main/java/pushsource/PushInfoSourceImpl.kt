package pushsource

import com.coloros.sharescreen.common.base.BaseApplication
import com.heytap.msp.push.service.DataMessageCallbackService
import com.oplus.sharescreen.domain.entities.push.PushInfo
import pushinfo.PushInfoProvider

/**
 * The push service's register id for this install, the id the server sends messages to.
 */
class PushInfoSourceImpl : PushInfoProvider {

    override suspend fun fetchPushInfo(): PushInfo {
        return PushInfo(DataMessageCallbackService.getRegisterId(BaseApplication.getInstance()))
    }
}
