package com.heytap.common.iinterface

/** @Description use to call http httpDns*/
interface HttpDns {
    /**
     * updateDnsList 更新缓存中的ElasticIpInfo，当ElasticIpInfo不存在或无效时触发，
     * 空闲状态时更新无效的dns，工作状态时成功后即更新。调用后无论成功与否，均会触发一次通知 notifyIPListChange。
     *
     * @param host 域名
     * @param sync 是否同步执行
     *
     *     过程描写：
     * 1，在更新前更新为更新状态，更新后为空闲状态
     * 2，当本地域名解析为：hello 检查数据库中有无hello的ElasticIpInfo且版本正确
     * 3，没有则发送更新请求到httpdns服务后台
     */
    fun updateDnsList(host: String, sync: Boolean): Boolean

    /**
     * getDnUnitSet 获取到dn单元组的字符串
     *
     * @param host 域名
     */
    fun getDnUnitSet(host: String): String?

    /**
     * refreshDnUnitSet 更新dn单元组
     *
     * @param host 域名
     * @param sync 是否同步执行
     */
    fun refreshDnUnitSet(host: String, sync: Boolean): Boolean
    /**
     * Stores dnUnitSet for host together with its expiredTime and type. As with refreshDnUnitSet
     * and refreshWhiteList, sync chooses whether the call runs synchronously. The Boolean result
     * reports whether the save succeeded.
     */
    fun saveDnUnitSet(
            host: String,
            dnUnitSet: String,
            expiredTime: Long,
            type: String,
            sync: Boolean
    ): Boolean

    /**
     * inWhiteList 访问域名是否在白名单中。该访问host如果在白名单中，需要全部采用httpdns服务，服务端在使用时无需进行设置
     *
     * @param host 域名
     */
    fun inWhiteList(host: String): Boolean

    /**
     * refreshWhiteList 更新白名单
     *
     * @param force 强制, 如果之前已经获取过了, 则是否再次获取
     * @param sync 是否同步执行
     */
    fun refreshWhiteList(force: Boolean, sync: Boolean): Boolean

    /**
     * getMaxRetryTime 获取域名能尝试的最大的次数
     *
     * @param host 域名
     */
    fun getMaxRetryTime(host: String): Int

    /**
     * markResponseResult 标记响应的结果
     *
     * @param host 域名
     * @param port 端口
     * @param connIp 连接的IP
     * @param connectionSucc 连接是否成功
     * @param errorMsg 失败原因
     */
    fun markResponseResult(
            host: String,
            port: Int? = null,
            connIp: String,
            connectionSucc: Boolean,
            errorMsg: String
    )

    /**
     * reportConnectResult 上报连接结果
     *
     * @param host 域名
     * @param connectIp 连接ip
     * @param elapsedTime 连接耗时
     * @param connectResult 连接结果
     * @param tryCount 尝试标记
     * @param errorMsg 失败原因
     */
    fun reportConnectResult(
            host: String,
            connectIp: String,
            elapsedTime: Int,
            connectResult: Boolean,
            tryCount: Boolean,
            errorMsg: String
    )

    /**
     * saveWhiteList 保存白名单
     *
     * @param whiteList 白名单
     */
    fun saveWhiteList(whiteList: String)
}
