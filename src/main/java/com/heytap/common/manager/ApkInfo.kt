/*
 * Reports the running app's package name, read straight from the given Context.
 */
package com.heytap.common.manager

import android.content.Context
import com.heytap.common.Logger
import com.heytap.common.iinterface.IApkInfo

class ApkInfo(private val context: Context, private val logger: Logger? = null) : IApkInfo {
    override fun packageName(): String = context.packageName
}
