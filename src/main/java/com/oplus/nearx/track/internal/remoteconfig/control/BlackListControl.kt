/*
 * Watches the remote event blacklist for one app id and test flag, whose config comes from
 * RemoteConfigHolder.blackListConfig. subscribeControl opens a list feed of EventBlackEntity on
 * the io scheduler and keeps its handle in subscription. release first runs the base cleanup, then
 * disposes that handle.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigHolder
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.utils.TrackContextHolder

class BlackListControl(
    appId: Long,
    isTest: Boolean
) : BaseControl<List<EventBlackEntity>>(RemoteConfigHolder.blackListConfig(appId, isTest)) {
    override fun getEntityClass(): Class<*> {
        return EventBlackEntity::class.java
    }

    @JvmField
    var subscription: Disposable? = null
    override fun release() {
        super.release()
        // A dispose that throws is swallowed here, and subscription then stays set.
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }


    fun subscribeControl(subscriber: (List<EventBlackEntity>) -> Unit) {
        // A later call overwrites subscription, so release disposes only the newest handle.
        subscription = cloudConfigCtrl()
            .from(configInfo().configCode())
            .defaultValue(emptyList())
            .observableList(EventBlackEntity::class.java)
            .subscribeOn(Scheduler.io())
            .subscribe(subscriber, {
                // Errors are only logged with their message, never rethrown.
                TrackContextHolder.getLogger().log(LOG_TAG, "subscribe error: ${it.message}")
            })
    }

    companion object {
        private const val LOG_TAG = "BlackListControl"
    }
}
