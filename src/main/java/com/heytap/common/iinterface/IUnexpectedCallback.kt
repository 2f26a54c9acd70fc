package com.heytap.common.iinterface

/** Component for reporting unexpected state or exception */
interface IUnexpectedCallback {

    /**
     * Report unexpected exception
     *
     * @param tag report tag
     * @param throwable the exception to be reported
     */
    fun onUnexpectedException(tag: String, throwable: Throwable)
}
