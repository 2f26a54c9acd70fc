/*
 * Declares a custom event recorder keyed by category and event id, without the module id that
 * EventRecorder takes.
 */
package cloudconfig.core

import android.content.Context

interface SimpleEventRecorder {
    fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)

}
