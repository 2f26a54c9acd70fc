/*
 * Registers a ContentObserver on the system settings tree while at least one VolumeChangeListener
 * is registered. It forwards changes whose URI lies under the volume settings to every listener,
 * together with that URI.
 */
package com.coloros.sharescreen.statemanager.observer

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.base.BaseApplication

/**
 * 用于监听手机音量变化。
 */
object VolumeActionObserver : ListenerRegistry<VolumeActionObserver.VolumeChangeListener>() {

    /**
     * 音量变更监听器。
     */
    interface VolumeChangeListener {
        /**
         * 当音量发生变化时调用。
         */
        fun onVolumeChanged(uri: Uri)
    }

    @VisibleForTesting
    fun getContentResolver(): ContentResolver = BaseApplication.getInstance().contentResolver

    /**
     * A single shared observer instance, so unregistering in stopListening removes exactly what
     * startListening added.
     */
    private val baseReceiver = object : ContentObserver(null) {
        /**
         * 事件回调。
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Because descendants are watched, any change below the system settings URI arrives
            // here; a null URI, or one whose text lacks the volume prefix, is dropped.
            if (uri == null || !uri.toString().contains("content://settings/system/volume")) {
                return
            }
            dispatchReceivedAction {
                onVolumeChanged(uri)
            }
        }
    }

    /**
     * 开始监听。
     */
    override fun startListening() {
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, baseReceiver)
    }

    /**
     * 停止监听。
     */
    override fun stopListening() {
        getContentResolver().unregisterContentObserver(baseReceiver)
    }
}
