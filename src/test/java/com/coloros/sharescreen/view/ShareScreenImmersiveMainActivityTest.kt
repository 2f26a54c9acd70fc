package com.coloros.sharescreen.view

import com.coloros.sharescreen.R
import com.oplus.sharescreen.data.request.RequestRecordInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** J2: the in-app (immersive) share entry refuses while a share runs. */
@RunWith(RobolectricTestRunner::class)
class ShareScreenImmersiveMainActivityTest {

    @Test
    fun refusesWhileSharing() {
        RequestRecordInfo.sharing = true
        try {
            val activity = Robolectric.buildActivity(ShareScreenImmersiveMainActivity::class.java).create().get()
            ShadowLooper.idleMainLooper()
            assertTrue(activity.isFinishing)
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_screen_has_shared),
                ShadowToast.getTextOfLatestToast())
        } finally {
            RequestRecordInfo.sharing = false
        }
    }
}
