package com.heytap.common.iinterface

/** The app the network stack runs in. */
interface IApkInfo {
    fun packageName(): String
}
