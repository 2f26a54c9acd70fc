package com.heytap.baselib.cloudctrl

/** The cloud-config service environment. */
enum class Env {
    DEV,
    TEST,
    RELEASE;

    fun isDebug(): Boolean = this != RELEASE
}
