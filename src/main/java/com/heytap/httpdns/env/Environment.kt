package com.heytap.httpdns.env

/** The service environment the SDK talks to. */
enum class ApiEnv {
    DEV,
    TEST,
    RELEASE
}
