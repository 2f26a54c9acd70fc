/*
 * Reaches screen-sharing classes in the com.coloros.sharescreen.request package through
 * reflection, so this SDK builds without them and they only need to be present at run time.
 * Callers share one instance from getInstance() and can call isSupportAarAgent() first; its result
 * is cached after the first lookup. Every other method looks up its class and member by name on
 * each call and invokes a static member. Each catches any exception and logs it, so a missing
 * class or changed signature returns the default result or does nothing.
 */
package com.oplus.sharescreen.sdk.service

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import app.shareutil.ShareLog
import com.oplus.sharescreen.sdk.aidl.IRequestCallback
import com.oplus.sharescreen.sdk.aidl.ISharingChangeListener
import com.oplus.sharescreen.sdk.bean.ResultCode
import com.oplus.sharescreen.sdk.bean.UploadInfo
import com.oplus.sharescreen.sdk.utils.SdkConstants.EXTRA_SDK_UPLOAD_INFO
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * @ClassName AarBridge
 * @Description Aar版本兼容
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
class AarBridge {

    companion object {
        /**
         * Built on the first getInstance() call; the SYNCHRONIZED lazy builds just one AarBridge
         * even when threads race.
         */
        private val instance: Lazy<AarBridge> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AarBridge() }

        fun getInstance(): AarBridge = instance.value
    }

    /**
     * Null means not yet checked; after the first isSupportAarAgent() call it holds the lookup
     * result and the class is not looked up again.
     */
    private var supportAarAgent: Boolean? = null

    fun getAarSharingState(): Int {
        var result = ResultCode.NOT_SHARING.code
        try {
            val clazz = Class.forName("com.coloros.sharescreen.request.RequestRecordInfo")
            val field: Field = clazz.getDeclaredField("isSharing")
            field.isAccessible = true
            // The Class object is passed as the receiver, so isSharing must be static or get
            // throws; a false value or any failure leaves NOT_SHARING.
            result = if (field.get(clazz) as Boolean) {
                ResultCode.SDK_IN_SHARING.code
            } else {
                ResultCode.NOT_SHARING.code
            }
        } catch (e: Exception) {
            ShareLog.error("AarBridge","getAarSharingState() Exception = $e")
        }
        ShareLog.info("AarBridge","getAarSharingState() result=$result")
        return result
    }

    fun isSupportAarAgent(): Boolean {
        if (supportAarAgent != null) {
            return supportAarAgent == true
        }
        try {
            // Only whether the class loads matters; a ClassNotFoundException is caught below and
            // cached as false.
            Class.forName("com.oplus.sharescreen.aar.ShareScreenAarAgent")
            supportAarAgent = true
        } catch (e: Exception) {
            ShareLog.error("AarBridge","isSupportAarAgent() Exception = $e")
            supportAarAgent = false
        }
        ShareLog.info("AarBridge","isSupportAarAgent() supportAar=$supportAarAgent")
        return supportAarAgent == true
    }

    fun registerSharingChangeListener(listener: ISharingChangeListener){
        try {
            val clazz = Class.forName("com.coloros.sharescreen.request.RequestRecordInfo")
            val method: Method = clazz.getDeclaredMethod("registerSharingChangeListener",ISharingChangeListener::class.java)
            // The target must be a static method taking exactly ISharingChangeListener; for static
            // methods the Class receiver is ignored.
            method.invoke(clazz,listener)
        } catch (e: Exception) {
            ShareLog.error("AarBridge","registerSharingChangeListener() Exception = $e")
        }
    }

    fun unregisterSharingChangeListener(listener: ISharingChangeListener){
        try {
            val clazz = Class.forName("com.coloros.sharescreen.request.RequestRecordInfo")
            val method: Method = clazz.getDeclaredMethod("unregisterSharingChangeListener",ISharingChangeListener::class.java)
            method.invoke(clazz,listener)
        } catch (e: Exception) {
            ShareLog.error("AarBridge","unregisterSharingChangeListener() Exception = $e")
        }
    }

    fun stopShare(){
        try {
            val clazz = Class.forName("com.coloros.sharescreen.request.RequestWrapper")
            val method: Method = clazz.getDeclaredMethod("sdkStopShare")
            method.invoke(clazz)
        } catch (e: Exception) {
            ShareLog.error("AarBridge","stopShare() Exception = $e")
        }
    }

    fun uploadInstructionState(bundle: Bundle, callback: IRequestCallback?) {
        ShareLog.debug("AarBridge", "uploadInstructionState() callback=$callback")
        try {
            val clazz = Class.forName("com.coloros.sharescreen.request.RequestWrapper")
            // Int::class.java is the primitive int type, so the target must declare (String,
            // String, int).
            val method: Method = clazz.getDeclaredMethod("startSdkUploadResult",String::class.java,String::class.java,Int::class.java)
            val uploadInfo = bundle.getParcelable<UploadInfo>(EXTRA_SDK_UPLOAD_INFO)
            ShareLog.info("AarBridge", "uploadInstructionState() $uploadInfo")
            // With no UploadInfo under EXTRA_SDK_UPLOAD_INFO, nothing is invoked and no error is
            // logged.
            uploadInfo?.let {
                method.invoke(clazz,it.callPkg,it.instructionId,it.state)
            }
        } catch (e: Exception) {
            ShareLog.error("AarBridge","uploadInstructionState() Exception = $e")
        }
    }
}
