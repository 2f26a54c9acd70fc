/*
 * Each invocation builds a new KoinViewModelFactory for StartShareViewModel from the stored Koin
 * scope, optional qualifier and optional parameter supplier.
 */
package com.coloros.sharescreen.connecting.initiator.view

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.coloros.sharescreen.connecting.initiator.viewmodel.StartShareViewModel
import org.koin.androidx.viewmodel.factory.KoinViewModelFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Provides the view model factory for [StartShareViewModel]
 */
class ViewModelFactoryProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
    private val scope: Scope,
) : () -> ViewModelProvider.Factory {
    /**
     * The parameters lambda is passed along unevaluated rather than called here.
     */
    override fun invoke(): ViewModelProvider.Factory = KoinViewModelFactory(StartShareViewModel::class,
        scope, qualifier, parameters)
}
