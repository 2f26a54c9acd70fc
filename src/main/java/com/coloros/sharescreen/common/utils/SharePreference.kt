/*
 * Property delegate that stores one typed value in a private SharedPreferences file. It reads and
 * writes with the key from the constructor's name, or the property's name when that is empty. The
 * type is chosen from the runtime value: only Long, String, Int, Boolean and Float are handled.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import com.coloros.sharescreen.common.base.BaseApplication
import kotlin.reflect.KProperty

internal class SharePreference<T>(
    val name: String,
    private val defaultValue: T,
    private val prefName: String = "com.coloros.sharescreen.default_prefs"
) {
    private val TAG = SharePreference::class.java.simpleName
    /**
     * The file is opened on first access through BaseApplication.app, so that must be set before
     * any delegated property is read or written.
     */
    private val prefs by lazy {
        BaseApplication.app.getSharedPreferences(
            prefName,
            Context.MODE_PRIVATE
        )
    }

    val preferences: SharedPreferences
        get() = lazyPreferences

    private val lazyPreferences: SharedPreferences
        get() = prefs

    private fun readValue(key: String, defaultValue: T): T = with(preferences) {
        // A null default, such as for a nullable String, or an unsupported type matches no branch
        // and throws; reads do not catch this.
        @Suppress("UNCHECKED_CAST")
        return when (defaultValue) {
            is Long -> getLong(key, defaultValue)
            is String -> getString(key, defaultValue)
            is Int -> getInt(key, defaultValue)
            is Boolean -> getBoolean(key, defaultValue)
            is Float -> getFloat(key, defaultValue)
            else -> throw IllegalArgumentException("can not get this type of value:$defaultValue")
        } as T
    }

    @VisibleForTesting
    fun writeValue(name: String, value: T) {
        try {
            val editor = preferences.edit()
            // Writing null or an unsupported type throws inside the try, which only logs it, so
            // nothing is stored.
            when (value) {
                is Long -> editor.putLong(name, value)
                is String -> editor.putString(name, value)
                is Int -> editor.putInt(name, value)
                is Boolean -> editor.putBoolean(name, value)
                is Float -> editor.putFloat(name, value)
                else -> {
                    throw IllegalArgumentException("can not put this type of value:$value")
                }
            }.apply()
        } catch (e: Exception) {
            LogUtils.warn(TAG, "putSharePreferences() e=$e")
        }
    }

    private fun getKeyName(property: KProperty<*>): String {
        return if (name.isEmpty()) property.name else name
    }

    /**
     * Returns the stored value, or the default when the key is absent.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(getKeyName(property), defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(getKeyName(property), value)
    }
}
