package com.heytap.baselib.cloudctrl.anotation

/** The column (1-based, data1 .. data19) of a config row that fills the field. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int)

/** The module (config id) a service interface reads, and its type: 1 database, 2 file. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Module(val id: Long, val type: Int = 1)

/** A service method argument that the entities' field [value] must equal. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Query(val value: String)

/** A service method argument returned when no entity matches. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Default
