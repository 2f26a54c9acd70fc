/*
 * Serves one module's configuration rows from an SQLite database file. The file's name is derived
 * from the module id, a version stored in SharedPreferences under the module id, and md5. The
 * database is opened only when that file exists on disk: at construction, lazily in queryEntities
 * through ensureDatabase, or when onModuleChanged reports a new name for this module. Queries map
 * column indexes to a where clause and rebuild each row as a CoreEntity. Changes to db and
 * moduleName are made inside synchronized(this).
 */
package com.heytap.baselib.cloudctrl.impl

import android.content.Context
import android.content.SharedPreferences
import com.heytap.baselib.cloudctrl.api.EntityProvider
import com.heytap.baselib.cloudctrl.bean.CoreEntity
import com.heytap.baselib.cloudctrl.bean.EntityQueryParams
import com.heytap.baselib.cloudctrl.database.databaseName
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam

/**
 * 通过SQLite数据库来实现的EntityProvider
 */
internal class EntityDBProvider(
    private val context: Context,
    private val module: Long, //模块ID
    private val mode: Int,    // 配置模式
    private var md5: String,  // 配置文件的谜底
    private val sp: SharedPreferences
) : EntityProvider<CoreEntity> {
    /**
     * Starts as the derived name, and ensureDatabase or onModuleChanged may replace it.
     */
    private var moduleName: String =
        databaseName() //当前数据库名称
    private var db: TapDatabase? = null

    init {
        // If the file doesn't exist yet, db stays null until ensureDatabase or onModuleChanged
        // finds the file.
        if (db == null && !moduleName.isNullOrEmpty()) {
            context.getDatabasePath(moduleName)?.let {
                if (it.exists()) {
                    synchronized(this) {
                        if (db == null)
                            db = TapDatabase(
                                context,
                                DbConfig(moduleName, 1, arrayOf(CoreEntity::class.java))
                            )
                    }
                }
            }
        }
    }

    /**
     * TODO: 支持EntityQueryParams中的更多条件
     */
    private fun buildQueryParam(queryParams: EntityQueryParams): QueryParam {
        // A null or empty map yields a QueryParam with no condition. Otherwise {"2":"a","5":"b"}
        // yields "data2 = ? and data5 = ?" with args ["a","b"]. Keys and values come from the same
        // map, so each arg lines up with its placeholder.
        return if (queryParams.queryMap.isNullOrEmpty()) {
            QueryParam()
        } else {
            val queryParam = queryParams.queryMap!!
            val where = queryParam.keys.joinToString(separator = " = ? and ") { "data$it" } + " = ?"
            QueryParam(
                whereClause = where,
                whereArgs = queryParam.values.toTypedArray()
            )
        }
    }

    private fun ensureDatabase() {
        // Reopens when nothing is open or the current file has been deleted. The name is
        // recomputed from the current stored version, so a version change selects the new file. If
        // that file is missing too, the old state is kept.
        if (db == null || (context.getDatabasePath(moduleName)?.exists() == false)) {
            databaseName().also {
                if (context.getDatabasePath(it).exists()) {
                    synchronized(this) {
                        moduleName = it
                        db =
                            TapDatabase(context, DbConfig(it, 1, arrayOf(CoreEntity::class.java)))
                    }
                }
            }
        }
    }

    @Deprecated("此过程多一次反射，不推荐")
    private fun queryByEntity(queryParams: EntityQueryParams): List<CoreEntity> =
        db?.query(buildQueryParam(queryParams), CoreEntity::class.java).let {
            // A null db or an empty result becomes an empty list.
            if (it.isNullOrEmpty()) listOf() else it
        }

    override fun onModuleChanged(
        moduleId: Long,
        changeType: Int,
        moduleName: String
    ) {
        // Events for other modules are ignored. The moduleName parameter shadows the field, hence
        // this.moduleName. Nothing changes unless the named file already exists.
        if (module == moduleId) {
            context.getDatabasePath(moduleName)?.let {
                if (it.exists()) {
                    synchronized(this) {
                        this.moduleName = moduleName
                        db = TapDatabase(
                            context,
                            DbConfig(moduleName, 1, arrayOf(CoreEntity::class.java))
                        )
                    }
                }
            }
        }
    }

    /**
     * The id is always 0, and columns are read by name, data1 to data20. A null db or null result
     * gives an empty list.
     */
    override fun queryEntities(queryParams: EntityQueryParams): List<CoreEntity> {
        ensureDatabase()
        return db?.queryContent(
            buildQueryParam(queryParams),
            CoreEntity::class.java
        )?.let {
            if (it.isNullOrEmpty())
                listOf()
            else
                it.map { cv ->
                    CoreEntity(
                        0,
                        cv.getAsString("data1"),
                        cv.getAsString("data2"),
                        cv.getAsString("data3"),
                        cv.getAsString("data4"),
                        cv.getAsString("data5"),
                        cv.getAsString("data6"),
                        cv.getAsString("data7"),
                        cv.getAsString("data8"),
                        cv.getAsString("data9"),
                        cv.getAsString("data10"),
                        cv.getAsString("data11"),
                        cv.getAsString("data12"),
                        cv.getAsString("data13"),
                        cv.getAsString("data14"),
                        cv.getAsString("data15"),
                        cv.getAsString("data16"),
                        cv.getAsString("data17"),
                        cv.getAsString("data18"),
                        cv.getAsString("data19"),
                        cv.getAsString("data20")
                    )
                }
        } ?: listOf()
    }

    /**
     * The version defaults to 0 when SharedPreferences has no entry under the module id.
     */
    private fun databaseName() = databaseName(
        module,
        sp.getInt(module.toString(), 0),
        md5
    )

    override fun configId() = module

    /**
     * True only while a database is open and its file is still on disk.
     */
    override fun hasInit(): Boolean = (db != null)
            && (context.getDatabasePath(moduleName)?.exists() == true)

}
