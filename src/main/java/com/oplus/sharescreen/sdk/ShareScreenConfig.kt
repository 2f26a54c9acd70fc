/*
 * Holds the SDK options that ShareScreenAgent reads: onlyAar turns off the app bridge path, and
 * setting debug also switches ShareLog debug output. The Builder collects both flags and assigns
 * them through the properties, so each build() calls ShareLog.enableDebug.
 */
package com.oplus.sharescreen.sdk

import androidx.annotation.Keep
import app.shareutil.ShareLog

@Keep
class ShareScreenConfig {
    var onlyAar = false
    private val TAG = "ShareScreenConfig"

    var debug = false
        set(value) {
            ShareLog.enableDebug(value)
            field = value
        }

    override fun toString(): String {
        return "ShareScreenConfig{onlyAar=$onlyAar, debug=$debug}"
    }

    class Builder {
        private var onlyAar = false
        private var debug   = false

        fun setOnlyAar(onlyAar: Boolean): Builder {
            this.onlyAar = onlyAar
            return this
        }

        fun setDebug(debug: Boolean): Builder {
            this.debug = debug
            return this
        }

        fun build(): ShareScreenConfig {
            return ShareScreenConfig().also {
                it.onlyAar = this.onlyAar
                it.debug   = this.debug
            }
        }
    }
}
