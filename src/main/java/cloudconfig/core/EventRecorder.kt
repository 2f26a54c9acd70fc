/*
 * Declares a recorder for custom events keyed by module, category and event id, plus a string map.
 */
package cloudconfig.core

import android.content.Context

interface EventRecorder {
    fun recordCustomEvent(context: Context, moduleId: Int, categoryId: String, eventId: String, map: Map<String, String>)

}
