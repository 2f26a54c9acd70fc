package com.heytap.baselib.cloudctrl.impl

/**
 * queryEntities may return null as well as a list.
 */
internal interface IDataSource<T> {

    fun queryEntities(): List<T>?
}
