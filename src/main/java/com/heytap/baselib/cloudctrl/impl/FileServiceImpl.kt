/*
 * Keeps an in-memory cache from config ID to its downloaded file, and lets callers either read it
 * directly or subscribe through one cached Observable per ID. Only onFileConfigChanged fills the
 * cache, and it also pushes the new file to that ID's Observable. A read that misses asks the
 * controller to preload the config instead.
 */
package com.heytap.baselib.cloudctrl.impl

import com.heytap.baselib.cloudctrl.CloudConfigCtrl
import com.heytap.baselib.cloudctrl.api.FileService
import com.heytap.baselib.cloudctrl.observable.Observable
import com.heytap.baselib.cloudctrl.observable.OnSubscribe
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileServiceImpl(private val cloudconfig: CloudConfigCtrl) : FileService {
    private val fileMap = ConcurrentHashMap<Long, File>()
    private val configObservableMap = ConcurrentHashMap<Long, Observable<File>>()

    /**
     * Returns null on a miss; the preload it triggers can later fill the cache through
     * onFileConfigChanged.
     */
    override fun file(configId: Long): File? {

        val file = fileMap[configId]
        if (file == null) {
            cloudconfig.preloadIfConfigUseless(configId)
            print("config【$configId】 is uncached, check file online .. ")
        }
        return file
    }

    override fun observeFile(configId: Long): Observable<File> {

        if (configObservableMap[configId] == null) {

            configObservableMap[configId] = Observable.create(object : OnSubscribe<File> {
                override fun call(subscriber: (File) -> Unit) {

                    // Emits only if the file is already cached; otherwise the subscriber gets
                    // nothing here.
                    file(configId)?.run {
                        subscriber.invoke(this)
                    }
                }

            });
        }
        return configObservableMap[configId]!!
    }

    internal fun onFileConfigChanged(configId: Long, file: File) {

        // File equality compares paths, so a new file at the cached path skips both the update and
        // the notifications.
        if (fileMap[configId] == file) return;

        fileMap[configId] = file

        // Notify observers of this config; drop those that no longer accept updates
        val observables = configObservableMap.filter { it.key == configId };
        observables.forEach {

            if (!it.value.invoke(file)) {
                configObservableMap.remove(it.key)
            }
        }
        print("on File configChanged: $configId -> $file ..")

    }

    private fun print(o: Any, s: String = "FileService") {
        cloudconfig.logger().d(s, "$o")
    }

    override fun listFiles(): List<File> {
        return fileMap.values.toList()
    }


}
