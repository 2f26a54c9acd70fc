/*
 * Robolectric tests that a shipped string resolves through the app's resources and that the phone
 * formatter groups digits with spaces.
 */
package com.coloros.sharescreen

import com.coloros.sharescreen.common.utils.PhoneNumberFormatter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun shippedResourceIdsResolveInTheLinkedTable() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("Screen Share", context.getString(com.coloros.sharescreen.common.R.string.app_name))
    }

    @Test
    fun phoneNumberIsGroupedWithoutCountryCode() {
        // The +86 prefix is dropped and the eleven remaining digits are grouped 3-4-4.
        assertEquals("138 1234 5678", PhoneNumberFormatter.groupWithSpaces("+86138 12345678"))
    }
}
