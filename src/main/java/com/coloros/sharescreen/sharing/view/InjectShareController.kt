/*
 * Resolves a ShareController from Koin through the given ComponentCallbacks each time it is
 * invoked, passing the optional qualifier and parameters; whether the same instance returns
 * depends on the Koin definition.
 */
package com.coloros.sharescreen.sharing.view

import android.content.ComponentCallbacks
import app.connect.ShareController
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InjectShareController(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ShareController {
    override fun invoke(): ShareController {
        return callbacks.get<ShareController>(qualifier, parameters)
    }
}
