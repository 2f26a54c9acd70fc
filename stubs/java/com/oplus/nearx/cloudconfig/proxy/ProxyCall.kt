// Stands in for the (name-shrunk) call of one service method of the second vendor cloud-config
// SDK: it gives the method's result for the arguments.
package com.oplus.nearx.cloudconfig.proxy

interface a_2<T> {
    fun invoke(args: Array<Any?>): T?
}
