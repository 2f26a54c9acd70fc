package com.heytap.common.iinterface

/** The device facts the HTTP DNS requests and headers carry. */
interface IDevice {
    /** The mobile carrier, "wifi" on Wi-Fi, or "" with no network. */
    val carrierName: String

    /** The device group the HTTP DNS service places this device in. */
    fun adg(): String

    fun model(): String

    fun brand(): String

    /** Where the device reads the TAP-GSLB-KEY the service last handed out. */
    fun setTapGlsbKey(keyGetter: () -> String)
}
