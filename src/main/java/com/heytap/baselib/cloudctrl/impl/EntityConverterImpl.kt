/*
 * Turns CoreEntity rows, whose values are strings in the columns data1, data2 and so on, into the
 * type T that a caller asks for, and turns query maps into the form the entity providers filter
 * on. For String and primitive targets, only data1 is parsed. For any other class, an instance is
 * built by reflection, and each field carrying FieldIndex is filled from the column with that
 * index, through convertToBase. convertQuery rewrites a map keyed by field name into one keyed by
 * column index. The DEFAULT factory makes a new converter for each requested type.
 */
package com.heytap.baselib.cloudctrl.impl

import com.heytap.baselib.cloudctrl.CloudConfigCtrl
import com.heytap.baselib.cloudctrl.anotation.FieldIndex
import com.heytap.baselib.cloudctrl.api.EntityConverter
import com.heytap.baselib.cloudctrl.api.QueryConverter
import com.heytap.baselib.cloudctrl.bean.CoreEntity
import java.lang.reflect.Type

internal class EntityConverterImpl<T>(
    val type: Type,
    val annotations: Array<Annotation>,
    val retrofit: CloudConfigCtrl
) : EntityConverter<CoreEntity, T?>, QueryConverter<Any?, Any?> {

    /**
     * Parses one column string into a value of the field's Java type. Types are matched against
     * the primitive classes, so a boxed field such as java.lang.Integer falls to else and gets
     * null. Numbers that don't parse give null, for example "12x" for Int. Boolean never gives
     * null: only "true", in any case, gives true.
     */
    private fun convertToBase(entity: String, type: Type): Any? {
        return when (type) {
            String::class.java // 字符串类型
            -> entity
            Short::class.javaPrimitiveType // 短整型
            -> entity.toShortOrNull()
            Int::class.javaPrimitiveType // 整型
            -> entity.toIntOrNull()
            Long::class.javaPrimitiveType // 长整型
            -> entity.toLongOrNull()
            Float::class.javaPrimitiveType // 单浮点型
            -> entity.toFloatOrNull()
            Double::class.javaPrimitiveType // 双浮点型
            -> entity.toDoubleOrNull()
            Boolean::class.javaPrimitiveType // 布尔类型
            -> entity.toBoolean()
            else -> null
        }
    }

    /**
     * Needs type to be a plain Class with a no-argument constructor. Any reflection failure is
     * rethrown as IllegalArgumentException. FieldIndex values 1 to 19 read data1 to data19, and
     * any other index gives null.
     */
    private fun convertToObj(entity: CoreEntity): T? {
        try {
            // A parameterized type fails this cast, and the catch below turns that into
            // IllegalArgumentException.
            val cls = (type as Class<*>)
            return cls.newInstance()?.apply {
                cls.declaredFields.forEach { field ->
                    field.getAnnotation(FieldIndex::class.java)?.let {
                        val value = when (it.index) {
                            1 -> convertToBase(entity.data1, field.type)
                            2 -> convertToBase(entity.data2, field.type)
                            3 -> convertToBase(entity.data3, field.type)
                            4 -> convertToBase(entity.data4, field.type)
                            5 -> convertToBase(entity.data5, field.type)
                            6 -> convertToBase(entity.data6, field.type)
                            7 -> convertToBase(entity.data7, field.type)
                            8 -> convertToBase(entity.data8, field.type)
                            9 -> convertToBase(entity.data9, field.type)
                            10 -> convertToBase(entity.data10, field.type)
                            11 -> convertToBase(entity.data11, field.type)
                            12 -> convertToBase(entity.data12, field.type)
                            13 -> convertToBase(entity.data13, field.type)
                            14 -> convertToBase(entity.data14, field.type)
                            15 -> convertToBase(entity.data15, field.type)
                            16 -> convertToBase(entity.data16, field.type)
                            17 -> convertToBase(entity.data17, field.type)
                            18 -> convertToBase(entity.data18, field.type)
                            19 -> convertToBase(entity.data19, field.type)
                            else -> null
                        }
                        // Null means the column was unmapped, unparsable or of an unsupported
                        // type, so the field keeps the value the constructor gave it. For example,
                        // an Int field with index 3 and data3 "abc" is left unchanged.
                        if (value != null) {
                            val obj = this
                            // Needed so that private fields can be written.
                            field.isAccessible = true
                            field.set(obj, value)
                        }
                    }
                }
            } as T?
        } catch (e: Exception) {
            e.printStackTrace()
            throw IllegalArgumentException(e)
        }
    }

    /**
     * The cast checks only that value is a Map, so a null or non-Map value throws here, outside
     * the try in the overload.
     */
    override fun convertQuery(value: Any?): Any? {
        return convertQuery(value as Map<String, String>)
    }

    /**
     * Primitive and String targets read only data1, and a failed parse returns null cast to T.
     * Every other type goes through convertToObj.
     */
    override fun convert(value: CoreEntity): T? {
        return when (type) {
            String::class.java // 字符串类型
            -> value.data1 as T
            Short::class.javaPrimitiveType // 短整型
            -> value.data1.toShortOrNull() as T
            Int::class.javaPrimitiveType // 整型
            -> value.data1.toIntOrNull() as T
            Long::class.javaPrimitiveType // 长整型
            -> value.data1.toLongOrNull() as T
            Float::class.javaPrimitiveType // 单浮点型
            -> value.data1.toFloatOrNull() as T
            Double::class.javaPrimitiveType // 双浮点型
            -> value.data1.toDoubleOrNull() as T
            Boolean::class.javaPrimitiveType // 布尔类型
            -> value.data1.toBoolean() as T
            else -> convertToObj(value)
        }
    }

    @Suppress("UPPER_BOUND_VIOLATED", "UPPER_BOUND_VIOLATED_BASED_ON_JAVA_ANNOTATIONS")
    fun convertQuery(value: Map<String, String>): Map<String, String> {
        try {
            val cls = (type as Class<*>)
            // Object is not assignable from primitive classes, so primitive and String targets
            // return the map unchanged.
            if (Any::class.java.isAssignableFrom(cls) && cls != String::class.java) {
                val valueMap = mutableMapOf<String, String>()
                val fields = cls.declaredFields.filter { value.containsKey(it.name) }
                fields.forEach {
                    it.getAnnotation(FieldIndex::class.java)?.run {
                        valueMap["" + this.index] = value[it.name].toString()
                    }
                }
                return valueMap
            } else {
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw IllegalArgumentException(e)
        }
    }

    companion object {
        /**
         * Builds a fresh EntityConverterImpl on every call and never returns null.
         */
        val DEFAULT: EntityConverter.Factory = object : EntityConverter.Factory {
            override fun <T> entityConverter(
                type: Type,
                annotations: Array<Annotation>,
                retrofit: CloudConfigCtrl
            ): EntityConverter<CoreEntity, T>? {
                @Suppress("UNCHECKED_CAST")
                return EntityConverterImpl<T>(type, annotations, retrofit) as EntityConverter<CoreEntity, T>
            }
        }
    }

}
