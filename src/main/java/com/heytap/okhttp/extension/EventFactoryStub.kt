/*
 * Wraps an EventListener.Factory so that each call gets an EventListenerStub around the wrapped
 * factory's listener. The stub is also given HeyCenter's HttpStatHelper and dispatcher, or nulls
 * when heyCenter is null.
 */
package com.heytap.okhttp.extension

import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

import okhttp3.Call
import okhttp3.EventListener

class EventFactoryStub private constructor(
    val factory: EventListener.Factory,
    val heyCenter: HeyCenter?
) : EventListener.Factory {
    companion object {
        @JvmStatic
        fun newInstance(factory: EventListener.Factory, heyCenter: HeyCenter?): EventListener.Factory {
            // Unwraps an existing stub so factories never nest.
            return if (factory is EventFactoryStub) {
                EventFactoryStub(factory.factory, heyCenter = heyCenter)
            } else {
                EventFactoryStub(factory, heyCenter)
            }
        }
    }

    override fun create(call: Call): EventListener {
        return EventListenerStub(
            factory.create(call), heyCenter?.getComponent(HttpStatHelper::class.java),heyCenter?.dispatcher()
        )
    }
}
