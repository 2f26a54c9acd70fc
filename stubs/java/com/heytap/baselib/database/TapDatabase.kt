// Stands in for the entity database of the vendor's database library (com.heytap.baselib.database),
// handing on to Android's SQLite: each entity class is a table of its simple name, each field of a
// plain type (text, number, boolean) a column named as the field (or by @DbColumn); static and
// transient fields are left out. Rows are read back into entities made with the no-argument
// constructor. Values go to SQLite as bound parameters; where clauses are used as given.
package com.heytap.baselib.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.heytap.baselib.database.annotation.DbColumn
import com.heytap.baselib.database.param.QueryParam
import java.lang.reflect.Field
import java.lang.reflect.Modifier

class DbConfig(val dbName: String, val dbVersion: Int, val entityClasses: Array<out Class<*>>)

interface IDbTransactionCallback {
    /** Returns true to commit what was done. */
    fun onTransaction(db: ITapDatabase): Boolean
}

interface ITapDatabase {
    enum class InsertType(val conflict: Int) {
        TYPE_INSERT_REPLACE_ON_CONFLICT(SQLiteDatabase.CONFLICT_REPLACE),
        TYPE_INSERT_IGNORE_ON_CONFLICT(SQLiteDatabase.CONFLICT_IGNORE),
        TYPE_INSERT_ABORT_ON_CONFLICT(SQLiteDatabase.CONFLICT_ABORT)
    }

    /** The row ids of the inserted entities (-1 where one was not inserted). */
    fun insert(entities: List<Any>, type: InsertType): LongArray?

    /** Deletes the rows matching [whereClause] (all rows when it is empty); returns how many. */
    fun delete(whereClause: String, clazz: Class<*>): Int

    fun update(values: ContentValues, whereClause: String, clazz: Class<*>): Int

    fun <T> query(param: QueryParam, clazz: Class<T>): List<T>?

    /** The matching rows as column values. */
    fun queryContent(param: QueryParam, clazz: Class<*>): List<ContentValues>?
}

class TapDatabase(context: Context, private val config: DbConfig) : ITapDatabase {

    private val helper = object : SQLiteOpenHelper(context, config.dbName, null, config.dbVersion) {
        override fun onCreate(db: SQLiteDatabase) = createTables(db)

        override fun onOpen(db: SQLiteDatabase) = createTables(db)

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            config.entityClasses.forEach { db.execSQL("DROP TABLE IF EXISTS ${table(it)}") }
            createTables(db)
        }
    }

    private fun createTables(db: SQLiteDatabase) {
        config.entityClasses.toSet().forEach { clazz ->
            val columns = columns(clazz).joinToString(", ") { "${column(it)} ${sqlType(it.type)}" }
            db.execSQL("CREATE TABLE IF NOT EXISTS ${table(clazz)} (_id INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
        }
    }

    private val db: SQLiteDatabase
        get() = helper.writableDatabase

    fun doTransaction(callback: IDbTransactionCallback) {
        val database = db
        database.beginTransaction()
        try {
            if (callback.onTransaction(this)) {
                database.setTransactionSuccessful()
            }
        } finally {
            database.endTransaction()
        }
    }

    override fun insert(entities: List<Any>, type: ITapDatabase.InsertType): LongArray? {
        if (entities.isEmpty()) return LongArray(0)
        val database = db
        return entities.map { entity ->
            val values = ContentValues()
            columns(entity.javaClass).forEach { field -> putValue(values, column(field), field.get(entity)) }
            database.insertWithOnConflict(table(entity.javaClass), null, values, type.conflict)
        }.toLongArray()
    }

    override fun delete(whereClause: String, clazz: Class<*>): Int =
        db.delete(table(clazz), whereClause.ifEmpty { null }, null)

    fun delete(whereClause: String, whereArgs: Array<String>, clazz: Class<*>): Int =
        db.delete(table(clazz), whereClause, whereArgs)

    override fun update(values: ContentValues, whereClause: String, clazz: Class<*>): Int =
        db.update(table(clazz), values, whereClause.ifEmpty { null }, null)

    override fun <T> query(param: QueryParam, clazz: Class<T>): List<T>? = cursor(param, clazz).use { cursor ->
        val fields = columns(clazz)
        val result = ArrayList<T>()
        while (cursor.moveToNext()) {
            val entity = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            fields.forEach { field ->
                val index = cursor.getColumnIndex(column(field))
                if (index >= 0 && !cursor.isNull(index)) field.set(entity, readValue(cursor, index, field.type))
            }
            result.add(entity)
        }
        result
    }

    override fun queryContent(param: QueryParam, clazz: Class<*>): List<ContentValues>? = cursor(param, clazz).use { cursor ->
        val result = ArrayList<ContentValues>()
        while (cursor.moveToNext()) {
            val values = ContentValues()
            for (i in 0 until cursor.columnCount) {
                values.put(cursor.getColumnName(i), if (cursor.isNull(i)) null else cursor.getString(i))
            }
            result.add(values)
        }
        result
    }

    fun close() = helper.close()

    private fun cursor(param: QueryParam, clazz: Class<*>): Cursor = db.query(
        param.distinct, table(clazz), param.columns, param.whereClause, param.whereArgs,
        param.groupBy, param.having, param.orderBy, param.limit
    )

    private fun table(clazz: Class<*>) = clazz.simpleName

    private fun column(field: Field) = field.getAnnotation(DbColumn::class.java)?.name ?: field.name

    private fun columns(clazz: Class<*>): List<Field> = clazz.declaredFields.filter {
        !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic && it.type in PLAIN_TYPES
    }.onEach { it.isAccessible = true }

    private fun sqlType(type: Class<*>) = when (type) {
        String::class.java -> "TEXT"
        Float::class.javaPrimitiveType, Float::class.javaObjectType,
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
        else -> "INTEGER"
    }

    private fun putValue(values: ContentValues, key: String, value: Any?) {
        when (value) {
            null -> values.putNull(key)
            is String -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Short -> values.put(key, value)
            is Boolean -> values.put(key, value)
            is Float -> values.put(key, value)
            is Double -> values.put(key, value)
        }
    }

    private fun readValue(cursor: Cursor, index: Int, type: Class<*>): Any? = when (type) {
        String::class.java -> cursor.getString(index)
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> cursor.getLong(index)
        Short::class.javaPrimitiveType, Short::class.javaObjectType -> cursor.getShort(index)
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) != 0
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> cursor.getFloat(index)
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> cursor.getDouble(index)
        else -> null
    }

    companion object {
        private val PLAIN_TYPES = setOf(
            String::class.java,
            Int::class.javaPrimitiveType, Int::class.javaObjectType,
            Long::class.javaPrimitiveType, Long::class.javaObjectType,
            Short::class.javaPrimitiveType, Short::class.javaObjectType,
            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType,
            Float::class.javaPrimitiveType, Float::class.javaObjectType,
            Double::class.javaPrimitiveType, Double::class.javaObjectType
        )
    }
}
