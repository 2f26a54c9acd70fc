/*
 * Resolves a ShareLaunchData from Koin through the given ComponentCallbacks each time it is
 * invoked, passing the optional qualifier and parameters; whether the same instance returns
 * depends on the Koin definition.
 */
package com.coloros.sharescreen.sharing.view

import android.content.ComponentCallbacks
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import share.ShareLaunchData

class InjectShareLaunchData(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ShareLaunchData {
    override fun invoke(): ShareLaunchData {
        return callbacks.get<ShareLaunchData>(qualifier, parameters)
    }
}
