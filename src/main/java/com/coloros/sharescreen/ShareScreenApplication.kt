package com.coloros.sharescreen

import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.di.appModule
import com.coloros.sharescreen.di.viewModelModule
import koinandroid.AndroidKoinLogger
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.logger.Level
import org.koin.core.logger.Logger
import org.koin.core.logger.MESSAGE

/**
 * The application of every process: starts Koin, then BaseApplication loads the module configs
 * (main process only).
 */
class ShareScreenApplication : BaseApplication() {

    override fun onCreate() {
        // Koin comes first, so module configs and the components they start can inject.
        val koinLogger = AndroidKoinLogger(Level.ERROR)
        startKoin {
            androidContext(this@ShareScreenApplication)
            // Koin takes its own Logger type; AndroidKoinLogger does the level check and the Logcat output.
            logger(object : Logger(koinLogger.level) {
                override fun display(level: Level, msg: MESSAGE) = koinLogger.log(level, msg)
            })
            modules(appModule, viewModelModule)
        }
        super.onCreate()
    }

    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
