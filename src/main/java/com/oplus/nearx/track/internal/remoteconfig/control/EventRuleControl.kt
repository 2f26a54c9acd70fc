/*
 * Watches the remote event rules for one app id and test flag, whose config comes from
 * RemoteConfigHolder.eventRuleConfig. subscribeControl opens a list feed of EventRuleEntity on the
 * io scheduler, and release tears it down after the base cleanup. subscribeControl and release
 * share the handle in subscription.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigHolder
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.TrackContextHolder

class EventRuleControl(
    appId: Long,
    isTest: Boolean
) : BaseControl<List<EventRuleEntity>>(RemoteConfigHolder.eventRuleConfig(appId, isTest)) {
    override fun getEntityClass(): Class<*> {
        return EventRuleEntity::class.java
    }

    @JvmField
    var subscription: Disposable? = null

    override fun release() {
        super.release()
        // If dispose throws, the error is dropped and subscription is not cleared.
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    fun subscribeControl(subscriber: (List<EventRuleEntity>) -> Unit) {
        // Calling this twice replaces the stored handle, so release disposes only the latest feed.
        subscription = cloudConfigCtrl()
            .from(configInfo().configCode())
            .defaultValue(emptyList())
            .observableList(EventRuleEntity::class.java)
            .subscribeOn(Scheduler.io())
            .subscribe(subscriber, {
                // A failed feed is only logged under LOG_TAG.
                TrackContextHolder.getLogger().log(LOG_TAG, "subscribe error: ${it.message}")
            })
    }

    companion object {
        private const val LOG_TAG = "EventRuleControl"
    }
}
