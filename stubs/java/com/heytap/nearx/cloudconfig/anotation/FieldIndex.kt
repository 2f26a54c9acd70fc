// Stands in for the field annotation of the vendor's cloud-config SDK: a config row's column
// (1-based) that fills the field.
package com.heytap.nearx.cloudconfig.anotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val index: Int)
