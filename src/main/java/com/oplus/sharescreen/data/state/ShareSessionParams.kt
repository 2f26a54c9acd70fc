/*
 * Holds launch parameters for a share session as mutable properties with defaults: a launched
 * flag, a package name, a title, an argument Bundle, and a nullable intent and extras. Setters
 * store values directly with no checks.
 */
package com.oplus.sharescreen.data.state

import android.content.Intent
import android.os.Bundle
import share.ShareLaunchData

internal class ShareSessionParams : ShareLaunchData {

    /**
     * Is false until setFlag(true) is called; isLaunched returns it.
     */
    private var ready: Boolean = false
    private var sourcePackage: String = ""
    private var targetPackage: String = ""
    /**
     * Starts as an empty Bundle so bundle is never null; the setter replaces the reference.
     */
    private var arguments: Bundle = Bundle()


    override val isLaunched: Boolean
        get() = ready

    override fun setFlag(isPop: Boolean) {
        ready = isPop
    }

    override var packageName: String
        get() = sourcePackage
        set(name) {
            sourcePackage = name
        }

    override var intent: Intent? = null

    override var bundle: Bundle
        get() = arguments
        set(bundle) {
            arguments = bundle
        }

    /**
     * Title is stored in targetPackage and is empty until title is set.
     */
    override var title: String
        get() = targetPackage
        set(name) {
            targetPackage = name
        }

    override var extras: Bundle? = null
}
