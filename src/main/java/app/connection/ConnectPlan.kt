package app.connection

import java.io.IOException
import okhttp3.b_2

interface ConnectPlan {
    @Throws(IOException::class)
    fun connect(connectionSpecSelector: ConnectionSpecSelector, stage: Int, call: b_2)

    companion object {
        // Default result before any plan arrives; connecting with it does nothing.
        val noOp: ConnectPlan = object : ConnectPlan {
            override fun connect(connectionSpecSelector: ConnectionSpecSelector, stage: Int, call: b_2) {
            }
        }

        fun fail(ex: Exception): ConnectPlan {
            return FailingConnectPlan(ex)
        }

        // Holds the race failure until connect is called, so the caller sees it when the plan is
        // used.
        private class FailingConnectPlan(private val ex: Exception) : ConnectPlan {
            override fun connect(connectionSpecSelector: ConnectionSpecSelector, stage: Int, call: b_2) {
                throw ex
            }
        }
    }
}
