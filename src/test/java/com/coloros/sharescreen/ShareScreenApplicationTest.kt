/*
 * Checks under Robolectric that the application built from the manifest is the app's own class,
 * and that it registers itself as the base application instance, as Koin's Context and as the
 * context of the connecting and float-window modules. It also checks that Koin resolves a view
 * model, the request API and the share state holder.
 */
package com.coloros.sharescreen

import android.content.Context
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.connecting.ConnectingApplication
import com.coloros.sharescreen.floatwindow.FloatWindowApplication
import com.coloros.sharescreen.viewmodel.StatementDialogViewModel
import org.junit.Assert.assertSame
import org.junit.Assert.assertNotNull
import app.network.RequestApi
import share.ShareStateHolder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShareScreenApplicationTest {

    @Test
    fun manifestApplicationStartsKoinAndAttachesModuleConfigs() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ShareScreenApplication)
        // assertSame compares identity, so each holder must keep this same object rather than
        // another context.
        assertSame(app, BaseApplication.getInstance())
        assertSame(app, GlobalContext.get().get<Context>())
        assertSame(app, ConnectingApplication.appContext)
        assertSame(app, FloatWindowApplication.appContext)
        // viewModelModule's definitions resolve with appModule's.
        assertNotNull(GlobalContext.get().get<StatementDialogViewModel>())
        // GlobalContext.get() throws when Koin was never started, so these lines also fail if
        // startup skipped Koin.
        assertNotNull(GlobalContext.get().get<RequestApi>())
        assertNotNull(GlobalContext.get().get<ShareStateHolder>())
    }
}
