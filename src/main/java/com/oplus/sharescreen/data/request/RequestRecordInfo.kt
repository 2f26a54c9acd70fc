/*
 * Process-wide holder for the current assistance request: sharing state, room, apply data and
 * which side is master. Changes to sharing go to at most one remote ISharingChangeListener.
 * Registering stores the listener, sets sharingObserverImpl as the observer and sends the current
 * value at once, so the call can throw RemoteException. Unregistering clears both only when the
 * binder matches.
 */
package com.oplus.sharescreen.data.request

import android.os.RemoteException
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.common.utils.ValueListener
import com.oplus.sharescreen.domain.entities.request.AssistanceApply
import com.oplus.sharescreen.domain.entities.request.PushApplyInfo
import com.oplus.sharescreen.sdk.aidl.ISharingChangeListener

object RequestRecordInfo {

    private const val TAG = "RequestRecordInfo"

    var sharingChangeListener: ISharingChangeListener? = null
        private set
    private var sharingObserver: ValueListener<Boolean>? = null

    // Forwards sharing state changes to the registered listener.
    private val sharingObserverImpl = object : ValueListener<Boolean> {
        override fun onChange(newValue: Boolean) {
            try {
                sharingChangeListener?.onChanged(newValue)
            } catch (e: RemoteException) {
                LogUtil.info(TAG, "onChange() listener call failed: $e")
            }
        }
    }

    /**
     * Volatile, so reads on other threads see the latest value. The setter notifies only on a real
     * change, so setting true twice sends one callback.
     */
    @Volatile
    var sharing: Boolean = false
        set(value) {
            if (field != value) {
                LogUtil.info(TAG, "isSharing set() new=$value old=$field")
                field = value
                sharingObserver?.onChange(field)
            }
        }

    var enabled: Boolean = false

    var timestamp = 0L

    var pushApplyInfo: PushApplyInfo = PushApplyInfo()

    var roomId: String = ""

    var assistanceApply: AssistanceApply = AssistanceApply()

    var masterSide: Boolean = false
        set(value) {
            LogUtil.debug(TAG, "isMasterSide=$value, old $field")
            field = value
        }

    /**
     * Leaves enabled, timestamp, roomId and masterSide unchanged. Setting sharing to false here
     * notifies the listener if it was true.
     */
    fun reset() {
        sharing = false
        assistanceApply = AssistanceApply()
        pushApplyInfo = PushApplyInfo()
    }

    @JvmStatic
    @Throws(RemoteException::class)
    fun registerSharingChangeListener(listener: ISharingChangeListener) {
        LogUtil.debug(TAG, "registerSharingChangeListener() listener=$listener")
        sharingChangeListener = listener
        sharingObserver = sharingObserverImpl
        sharingChangeListener?.onChanged(sharing)
    }

    @JvmStatic
    fun unregisterSharingChangeListener(listener: ISharingChangeListener) {
        LogUtil.debug(TAG, "unregisterSharingChangeListener() listener=$listener")
        // Binder identity is compared because two remote proxies for the same listener can be
        // different objects. A mismatch keeps the current registration.
        if (sharingChangeListener?.asBinder() != listener.asBinder()) {
            return
        }
        sharingChangeListener = null
        sharingObserver = null
    }
}
