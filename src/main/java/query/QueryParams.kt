/*
 * Holds the optional parts of an SQL-style query; every field defaults to false or null.
 */
package query

@Suppress("UNUSED")
class QueryParams(
    val isDistinct: Boolean = false,
    val columns: Array<String>? = null,
    val selection: String? = null,
    val selectionArgs: Array<String>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
