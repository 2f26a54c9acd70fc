// Stands in for the column-name annotation of the vendor's database library: the column of a field
// whose name differs from the field's.
package com.heytap.baselib.database.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbColumn(val name: String)
