package com.heytap.baselib.cloudctrl.api

import android.content.Context
import android.content.SharedPreferences
import com.heytap.baselib.cloudctrl.CloudConfigCtrl
import com.heytap.baselib.cloudctrl.anotation.Module
import com.heytap.baselib.cloudctrl.bean.CoreEntity
import com.heytap.baselib.cloudctrl.bean.EntityQueryParams
import com.heytap.baselib.cloudctrl.impl.EntityDBProvider
import com.heytap.baselib.cloudctrl.impl.EntityFileProvider
import com.heytap.baselib.cloudctrl.impl.IDataSource
import com.heytap.baselib.cloudctrl.observable.Observable
import java.io.File
import java.lang.reflect.Type

/** Turns the entities of a service method into its return value (a value, a list, an Observable). */
interface EntityAdapter<T, R> {
    /** The entity type the method's rows are converted to. */
    fun entityType(): Type

    /** The return value from [source]; [action] gives the observable of the module's changes. */
    fun adapt(source: IDataSource<T>, action: () -> Observable<*>): R

    interface Factory {
        /** An adapter for [returnType], or null when this factory does not handle it. */
        fun get(returnType: Type, annotations: Array<Annotation>, retrofit: CloudConfigCtrl): EntityAdapter<*, *>?
    }
}

/** Converts config rows to entities. */
interface EntityConverter<F, T> {
    fun convert(value: F): T

    interface Factory {
        fun <T> entityConverter(type: Type, annotations: Array<Annotation>, retrofit: CloudConfigCtrl): EntityConverter<CoreEntity, T>?
    }
}

/** Rewrites a query (field names to columns) before it is run. */
interface QueryConverter<In, Out> {
    fun convertQuery(value: In): Out
}

/** The local store of one config module. */
interface EntityProvider<T> {
    fun queryEntities(queryParams: EntityQueryParams): List<T>

    /** The module now has a new store, [moduleName]. */
    fun onModuleChanged(moduleId: Long, changeType: Int, moduleName: String)

    fun configId(): Long

    /** True once the module's store is on this device. */
    fun hasInit(): Boolean

    interface Factory<T> {
        fun newEntityProvider(
            context: Context,
            sp: SharedPreferences,
            configDir: String,
            moduleId: Long,
            type: Int,
            md5: String
        ): EntityProvider<T>
    }

    companion object {
        /** Database modules (type 1) read from SQLite, file modules (type 2) from the config folder. */
        val DEFALUT: Factory<CoreEntity> = object : Factory<CoreEntity> {
            override fun newEntityProvider(
                context: Context,
                sp: SharedPreferences,
                configDir: String,
                moduleId: Long,
                type: Int,
                md5: String
            ): EntityProvider<CoreEntity> = if (type == 2) {
                EntityFileProvider(File(configDir), moduleId, type, md5, sp)
            } else {
                EntityDBProvider(context, moduleId, type, md5, sp)
            }
        }
    }
}

/** File configs by module id. */
interface FileService {
    /** The file of [configId], or null while it is not on this device. */
    fun file(configId: Long): File?

    /** Gives the file of [configId] now and after each update. */
    fun observeFile(configId: Long): Observable<File>

    fun listFiles(): List<File>
}

/** Which module, and of which type, a service interface reads. */
interface ModuleParser {
    fun moduleInfo(service: Class<*>): Pair<Long, Int>

    companion object {
        /** Reads the service's @Module annotation. */
        val DEFAULT: ModuleParser = object : ModuleParser {
            override fun moduleInfo(service: Class<*>): Pair<Long, Int> {
                val module = service.getAnnotation(Module::class.java)
                    ?: throw IllegalArgumentException("${service.name} has no @Module and no module parser")
                return module.id to module.type
            }
        }
    }
}

/** Module parsers by service class, with ModuleParser.DEFAULT for the others. */
class ModuleParserFactory {
    private val parsers = HashMap<Class<*>, ModuleParser>()

    @Synchronized
    fun registerModuleParser(parser: ModuleParser, vararg services: Class<*>) {
        services.forEach { parsers[it] = parser }
    }

    @Synchronized
    fun moduleInfo(service: Class<*>): Pair<Long, Int> = (parsers[service] ?: ModuleParser.DEFAULT).moduleInfo(service)
}

interface StatisticHandler {
    fun recordCustomEvent(context: Context, type: Int, categoryId: String, eventId: String, map: Map<String, String>)
}

interface ExceptionHandler {
    fun onUnexpectedException(msg: String, throwable: Throwable)
}
