package cloudconfig.core

import com.oplus.nearx.cloudconfig.bean.a_2

/**
 * Each hook takes the config's type, id and version where they apply.
 */
interface ConfigLoadListener {
    /**
     * 拼装好一个个的config对象会走到这里
     * @param configStats 由type，id，version 拼装成的字符串集合
     */
    fun onConfigBuild(configStats: List<String>)

    /**
     * content is a String for the given type, id and version.
     */
    fun onConfigUpdated(configType: Int, configId: String, configVersion: Int, content: String)


    /**
     * 硬编码文件加载完成
     * @param hardCode 解析出来的硬编码配置
     */
    fun onHardCodeLoaded(hardCode: List<a_2>)

    /**
     * 缓存文件加载完成
     * @param cacheConfig 解析出来的缓存文件
     */
    fun onCacheConfigLoaded(cacheConfig: List<a_2>)


    /**
     * Takes only the id, with no type or version.
     */
    fun onConfigVersionChecking(configId: String)


    /**
     * 拉取开始
     * @param configType 配置类型
     * @param configId 配置id
     * @param configVersion 配置版本
     */
    fun onConfigLoading(configType: Int, configId: String, configVersion: Int)


    /**
     * 拉取失败
     * @param configType 配置类型
     * @param configId 配置id
     * @param configVersion 配置版本
     */
    fun onConfigLoadFailed(
        configType: Int,
        configId: String,
        configVersion: Int,
        throwable: Throwable?
    )
}
