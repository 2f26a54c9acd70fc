package app.identity

/**
 * 设备信息接口
 */
interface DeviceInfoProvider {
    /**
     * 获取设备ID。
     */
    suspend fun fetchDeviceId(): String?

    /**
     * 设备系统版本
     */
    fun getOsVersion(): String

    /**
     * 设备型号
     */
    fun getDeviceModel(): String

    /**
     * 设备相关的应用包名。
     */
    fun getPackageName(): String

    /**
     * 设备名
     */
    fun getDeviceName(): String

    /**
     * 设备序列号。
     */
    suspend fun fetchSerialNumber(): String?

    /**
     * 设备账号登录名。
     */
    suspend fun fetchUserName(): String
}
