/*
 * Exposes a speech API through ContentProvider.call. It hands the method name, argument and extras
 * to SpeechApiImpl and returns its Bundle. The query, insert, delete, update and type methods do
 * nothing and return null or 0.
 */
package com.coloros.sharescreen.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.speech.SpeechApiImpl

class ShareScreenSpeechActiveProvider : ContentProvider() {

    companion object {
        private const val TAG = "ShareScreenSpeechActiveProvider"
    }

    override fun onCreate(): Boolean {
        LogUtil.debug(TAG, "onCreate.")
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtil.debug(TAG, "call, authority:$authority, method:$method, arg:$arg, extras:$extras")
        // An identity function, so invokeApi gets the extras unchanged, or an empty Bundle when
        // none were passed.
        val putState: (Bundle) -> Bundle = { b: Bundle -> b }
        var result: Bundle? = null
        // A new SpeechApiImpl is built on each call; without a context nothing is invoked and null
        // is returned.
        context?.let {
            result = SpeechApiImpl(it).invokeApi(method, arg, putState(extras ?: Bundle()))
        } ?: LogUtil.error(TAG, "context is null")
        LogUtil.error(TAG, "返回值${result}")

        return result
    }
}
