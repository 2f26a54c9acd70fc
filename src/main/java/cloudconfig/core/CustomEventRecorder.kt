/*
 * Implements EventRecorder with a recordCustomEvent that does nothing, so each call returns
 * without recording or logging.
 */
package cloudconfig.core

import android.content.Context
import com.heytap.common.Logger

internal class CustomEventRecorder constructor(context: Context, private val logger: Logger) : EventRecorder {
    override fun recordCustomEvent(
        context: Context,
        eventType: Int,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {

    }

}
