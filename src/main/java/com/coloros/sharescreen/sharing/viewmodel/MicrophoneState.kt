/*
 * The three microphone states; PreviewViewModel's microphoneState starts at CLOSE.
 */
package com.coloros.sharescreen.sharing.viewmodel

enum class MicrophoneState {
    //麦克风纯开关状态
    CLOSE,
    OPEN,
    DISABLE
}
