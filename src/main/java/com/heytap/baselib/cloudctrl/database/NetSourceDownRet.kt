/*
 * Holds one download task's outcome: validity, temp file path and source config.
 */
package com.heytap.baselib.cloudctrl.database

import com.heytap.baselib.cloudctrl.bean.UpdateConfigItem

data class NetSourceDownRet(val isDataValid: Boolean = false, val tempConfigFile: String? = "", val updateConfig: UpdateConfigItem)
