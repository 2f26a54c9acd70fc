/*
 * Describes a shareable app entry by its package name, and derives its visibility, icon and label
 * from that installed package through the shared package manager. Implementers supply packageName
 * and launch. The default packageName is blank, so an item that keeps it is hidden.
 */
package com.coloros.sharescreen.connecting.link.view

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.coloros.sharescreen.common.base.BaseApplication
import com.coloros.sharescreen.common.utils.ConfigUtil
import com.coloros.sharescreen.common.utils.LogUtil
import com.coloros.sharescreen.connecting.link.LinkShareManager

interface LinkItem {
    // Visible only when a package is set and that package is installed.
    fun isVisible(): Boolean {
        return if (packageName.isNotBlank()) {
            ConfigUtil.isPackageInstalled(BaseApplication.getInstance(), packageName)
        } else {
            false
        }
    }

    val packageName: String
        get() = ""

    /**
     * Returns null when the package is not found, logging a warning instead of throwing, so
     * getIcon and getName can fall back on it.
     */
    fun getApplicationInfo(): ApplicationInfo? {
        return try {
            LinkShareManager.getInstance().packageManager.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.warn("ILinkItem", "getApplicationInfo error: ${e.message}")
            null
        }
    }

    fun getIcon(): Drawable? {
        return getApplicationInfo()?.loadIcon(
            LinkShareManager.getInstance().packageManager
        )
    }

    /**
     * Yields an empty string when the package info or its label is missing.
     */
    fun getName(): String {
        return getApplicationInfo()?.loadLabel(
            LinkShareManager.getInstance().packageManager
        )?.toString() ?: ""
    }

    /**
     * Does nothing unless an implementing item overrides it.
     */
    fun launch(context: Context?) {
    }
}
