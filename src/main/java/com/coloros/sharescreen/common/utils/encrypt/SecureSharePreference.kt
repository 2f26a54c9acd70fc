package com.coloros.sharescreen.common.utils.encrypt

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

import com.coloros.sharescreen.common.base.BaseApplication

import kotlin.reflect.KProperty

/**
 * Property delegate that keeps a String in SharedPreferences, encrypted with an
 * AndroidKeyStore AES-GCM key stored under [alias].
 * The preference key is [name], or the property name when [name] is empty.
 */
class SecureSharePreference(
    private val name: String,
    private val alias: String,
    private val default: String = "",
    private val securePrefName: String = "com.coloros.sharescreen.secure_prefs"
) {

    private val privacyManager = EncryptPrivacyManager()


    /**
     * Resolved lazily, so the application instance is only needed on first read or write.
     */
    private val prefs: SharedPreferences by lazy {
        BaseApplication
            .getInstance()
            .getSharedPreferences(securePrefName, Context.MODE_PRIVATE)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): String {
        // A missing or blank entry yields default; a stored value that fails to decrypt yields ""
        // instead.
        prefs.getString(resolveKey(property), "")?.let {
            if (it.isNotBlank()) {
                return privacyManager.decryptData(alias, it)
            }
        }

        return default
    }


    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        prefs.edit {
            // If encryption fails, "" is stored, which later reads back as default.
            putString(resolveKey(property), privacyManager.encryptText(alias, value))
        }
    }


    private fun resolveKey(property: KProperty<*>): String {
        return if (name.isEmpty()) property.name else name
    }


}
