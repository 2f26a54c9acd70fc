/*
 * Service that is itself a coroutine scope backed by MainScope, so its coroutines run on the main
 * dispatcher until destroy.
 */
package com.coloros.sharescreen.common.base

import android.app.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * ModuleName: ShareScreen
 */
abstract class MainScopeService : Service(), CoroutineScope {

    val scope: CoroutineScope = MainScope()

    override fun onDestroy() {
        super.onDestroy()
        //release resource
        cancel()
    }

    /**
     * Reusing scope's context means both share one Job, so cancel in onDestroy stops both.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
