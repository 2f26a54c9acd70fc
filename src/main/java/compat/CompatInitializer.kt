package compat

import android.content.Context

/**
 * Readies the system-API path used from Android 14 (the older path has AdapterHelper.init): it
 * keeps the application context that path works with.
 */
object CompatInitializer {

    @Volatile
    var appContext: Context? = null
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
    }
}
