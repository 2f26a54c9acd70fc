package com.heytap.baselib.cloudctrl.stat

import android.content.Context
import com.heytap.baselib.cloudctrl.database.ICloudConfigCtrl
import kotlin.random.Random

/**
 * The record of loading one config version (the step reached, the error if any), sent as a
 * statistics event. Only a sample of loads (sampleRatio percent) is recorded.
 */
class TaskStat private constructor(
    private val moduleId: String,
    private val version: Int,
    private val packageName: String,
    private val conditions: Map<String, String>,
    private val controller: ICloudConfigCtrl
) {
    @Volatile
    private var step = -1

    @Volatile
    private var error: Throwable? = null

    /** 0 downloading, 1 verifying, 2 unpacking, 3 done. */
    fun setTaskStep(step: Int) {
        this.step = step
    }

    fun onException(e: Throwable) {
        error = e
        controller.logger().w("TaskStat", "config $moduleId v$version failed at step $step", e)
    }

    fun toMap(context: Context): Map<String, String> = conditions + mapOf(
        "package_name" to packageName,
        "config_id" to moduleId,
        "config_version" to version.toString(),
        "step" to step.toString(),
        "success" to (error == null && step == 3).toString(),
        "error" to (error?.toString() ?: "")
    )

    companion object {
        fun newStat(
            sampleRatio: Int,
            moduleId: String,
            version: Int,
            packageName: String,
            conditions: Map<String, String>,
            controller: ICloudConfigCtrl
        ): TaskStat? =
            if (Random.nextInt(100) < sampleRatio) TaskStat(moduleId, version, packageName, conditions, controller) else null
    }
}
