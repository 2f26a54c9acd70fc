// Stands in for the query parameters of the vendor's database library (com.heytap.baselib.database):
// the arguments of SQLiteDatabase.query, values bound to the '?' of the where clause.
package com.heytap.baselib.database.param

class QueryParam @JvmOverloads constructor(
    val distinct: Boolean = false,
    val columns: Array<String>? = null,
    val whereClause: String? = null,
    val whereArgs: Array<String>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
