/*
 * Contract supplying table names and the SQL that creates or upgrades a database.
 */
package database

/**
 * 数据库配置类
 * 维护创建、更新数据库的 sql
 */
interface DatabaseConfig {
    fun getCreateSql(): Array<String>?

    fun getUpdateSql(oldVersion: Int): Array<String>?

    fun initDbConfig(dbEntityClasses: Array<Class<*>>)

    fun getDbTableName(clazz: Class<*>): String?
}
