/*
 * Registers an IUnexpectedCallback as a HeyCenter component, keyed by its interface class.
 */
@file:JvmName("IUnexpectedCallbackKt")

package com.heytap.common.iinterface

import com.heytap.nearx.taphttp.core.HeyCenter

fun HeyCenter.setUnexpectedCallback(callback: IUnexpectedCallback) {
    this.regComponent(IUnexpectedCallback::class.java, callback)
}
