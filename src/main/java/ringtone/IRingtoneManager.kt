package ringtone

import app.callback.ShareCallback

/**
 * The ringtone manager; the character passed to onStateChanged says which side of the share this is.
 */
interface IRingtoneManager : ShareCallback {
    companion object {
        // 发起方（投屏发送端）
        const val CHARACTER_MEDIA_SENDER = 1

        // 接收方
        const val CHARACTER_MEDIA_RECEIVER = 2
    }
}
