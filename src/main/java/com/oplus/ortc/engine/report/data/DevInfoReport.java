/*
 * Holds the device, platform, SDK and app details sent as a report, with device model and OS
 * release read from Build each time an instance is created.
 */
package com.oplus.ortc.engine.report.data;

import android.os.Build;

import com.oplus.ortc.engine.def.UserInfo;

public class DevInfoReport extends BaseReport {
    /*用户所用end设备类型*/
    public String devType = Build.MODEL;

    /*用户所用end设备平台*/
    public String platformType = "android";

    /*用户所用end设备操作系统类型*/
    public String osType = "android";

    /*用户所用end设备操作系统版本*/
    public String osVersion = Build.VERSION.RELEASE;

    /*用户所用end通话sdk的版本编号*/
    public String sdkVersion = Integer.toString(983);

    /*用户所用end设备浏览器平台未知时为空字符串*/
    public String browserVersion = "";

    /*用户接入侧的网络类型 */
    public String netType;

    /*当前end的唯一ID */
    public String devID;

    /*用户对应的用户id */
    public String uid;

    /*用户对应的用户的应用版本号 */
    public String appVersion;

    public DevInfoReport() {
        super();
    }

    /**
     * userInfo must be non-null because uid is read from its mAppUserId; the no-argument
     * constructor instead leaves netType, devID, uid and appVersion null.
     */
    public DevInfoReport(String type, UserInfo userInfo, String netType, String devId, String appVersion) {
        super(type, userInfo);
        this.netType = netType;
        this.devID = devId;
        this.uid = userInfo.mAppUserId;
        this.appVersion = appVersion;
    }
}
