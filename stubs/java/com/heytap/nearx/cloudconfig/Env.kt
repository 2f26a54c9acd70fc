// Stands in for the environments of the vendor's cloud-config SDK (com.heytap.nearx.cloudconfig).
package com.heytap.nearx.cloudconfig

enum class Env {
    DEV,
    TEST,
    RELEASE;

    fun isDebug(): Boolean = this != RELEASE
}
