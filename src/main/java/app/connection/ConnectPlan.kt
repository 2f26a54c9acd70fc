/*
 * Models a deferred connection step that a race hands back to its caller. The noOp plan does
 * nothing, and fail(ex) wraps an exception in a plan whose connect rethrows it, so a failure
 * reaches the caller as a plan.
 */
package app.connection

import java.io.IOException
import okhttp3.Call

interface ConnectPlan {
    @Throws(IOException::class)
    fun connect(connectionSpecSelector: ConnectionSpecSelector, stage: Int, call: Call)

    companion object {
        val noOp: ConnectPlan = object : ConnectPlan {
            override fun connect(connectionSpecSelector: ConnectionSpecSelector, stage: Int, call: Call) {
            }
        }

        fun fail(ex: Exception): ConnectPlan {
            return FailingConnectPlan(ex)
        }

        private class FailingConnectPlan(private val ex: Exception) : ConnectPlan {
            override fun connect(connectionSpecSelector: ConnectionSpecSelector, stage: Int, call: Call) {
                throw ex
            }
        }
    }
}
