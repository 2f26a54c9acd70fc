package com.oplus.sharescreen.data.state

import android.content.Intent
import android.os.Bundle
import share.ShareLaunchData

/**
 * Plain holder with no validation; bundle defaults to empty, while intent and extras stay null
 * until set.
 */
internal class ShareSessionParams : ShareLaunchData {

    private var ready: Boolean = false
    private var sourcePackage: String = ""
    private var targetPackage: String = ""
    private var arguments: Bundle = Bundle()
    private var extras: Bundle? = null
    private var intent: Intent? = null


    override fun startAtLaunch(): Boolean {
        return ready
    }

    override fun setStartAtLaunch(isReady: Boolean) {
        ready = isReady
    }

    override fun getPackageName(): String {
        return sourcePackage
    }

    override fun setPackageName(name: String) {
        sourcePackage = name
    }

    override fun getIntent(): Intent? {
        return intent
    }

    override fun setIntent(data: Intent?) {
        intent = data
    }

    override fun getBundle(): Bundle {
        return arguments
    }

    override fun setBundle(bundle: Bundle) {
        arguments = bundle
    }

    /**
     * Title is stored in targetPackage and is empty until setTitle is called.
     */
    override fun getTitle(): String {
        return targetPackage
    }

    override fun setTitle(name: String) {
        targetPackage = name
    }

    override fun getExtras(): Bundle? {
        return extras
    }

    override fun setExtras(data: Bundle?) {
        extras = data
    }
}
