/*
 * Registers Koin factories for the app's screen ViewModels in one module, which must be loaded
 * into Koin before any of them is requested. Each get() is resolved by the matching constructor
 * parameter's type when the ViewModel is created, not when the module loads.
 */
package com.coloros.sharescreen.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin module providing the ViewModels.
 */
val viewModelModule = module {
    // The count of get() calls must match the constructor's parameters, seven here. A parameter
    // type with no Koin definition fails only when this ViewModel is first requested.
    viewModel {
        com.coloros.sharescreen.viewmodel.ShareScreenMainViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    viewModel {
        com.coloros.sharescreen.viewmodel.ShareScreenMainActivityViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    viewModel {
        com.coloros.sharescreen.connecting.initiator.viewmodel.StartShareViewModel(
            get(),
            get(),
            get(),
            get(),
        )
    }
    viewModel {
        com.coloros.sharescreen.connecting.initiator.viewmodel.WaitingUIViewModel(
            get(),
            get(),
            get(),
        )
    }
    viewModel {
        com.coloros.sharescreen.connecting.receiver.viewmodel.InCallingViewModel(
            get(),
        )
    }
    viewModel {
        com.coloros.sharescreen.connecting.receiver.viewmodel.InCallLinkVerifyViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }
    viewModel {
        com.coloros.sharescreen.connecting.initiator.viewmodel.PrivacyPageViewModel(
            get(),
            get(),
            get(),
        )
    }
    viewModel {
        // Uses the same pattern, resolving both arguments by type.
        com.coloros.sharescreen.viewmodel.StatementDialogViewModel(get(),get())
    }
}
