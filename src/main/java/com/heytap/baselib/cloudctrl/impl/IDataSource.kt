/*
 * Declares one query returning a list of entities, or null.
 */
package com.heytap.baselib.cloudctrl.impl

interface IDataSource<T> {

    fun queryEntities(): List<T>?
}
