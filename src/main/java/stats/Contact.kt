/*
 * Holds one contact's name, number, photo and dial-book flag.
 */
package stats

import android.net.Uri

data class Contact(
        var contactName: String = "",
        var phoneNumber: String = "",
        var photoUri: Uri? = null,
        var inDialBook: Boolean = false) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var contactId: Long = 0
}
