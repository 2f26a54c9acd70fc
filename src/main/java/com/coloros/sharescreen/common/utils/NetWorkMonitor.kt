/*
 * Tracks the device's default network and reports a coarse state to registered listeners: 0 for
 * none, 1 for validated wifi and 2 for validated cellular. It also offers on-demand queries of the
 * active network. resume registers one default-network callback. Its onLost and
 * onCapabilitiesChanged both feed postOnNetStateChange, which drops repeated states under the
 * instance lock and notifies every listener on a Dispatchers.Default coroutine. pause unregisters
 * only once the listener deque is empty, so callers remove their listeners first. The one instance
 * comes from a synchronized lazy in the companion.
 */
package com.coloros.sharescreen.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.RequiresApi
import java.util.concurrent.ConcurrentLinkedDeque
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * registerDefaultNetworkCallback, used by resume, needs API 24, which is why the class is gated on
 * N.
 */
@RequiresApi(Build.VERSION_CODES.N)
class NetWorkMonitor private constructor() {
    private val tag: String = "NetWorkMonitor"
    /**
     * Starts at -1, which no callback produces, so the first reported state is always delivered,
     * even 0. It is read and written only inside the synchronized block of postOnNetStateChange.
     */
    private var lastState = -1

    /**
     * state is 0, 1 or 2 as mapped in onCapabilitiesChanged. The call arrives on a background
     * coroutine thread, not the main thread.
     */
    interface NetStateListener {
        fun onStateChange(state: Int)
    }

    /**
     * The same object is passed to both register and unregister, because unregisterNetworkCallback
     * matches on the instance that was registered.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onLost(network: Network) {
            super.onLost(network)
            // The callback tracks the default network only, so losing it means no usable network
            // until a new default reports its capabilities.
            postOnNetStateChange(0)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // get network state: 2 mobile, 1 wifi, 0 none
            val state = when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED
                ) -> 2
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED
                ) -> 1
                else -> 0
            }
            postOnNetStateChange(state)
            Log.d(
                tag,
                "onCapabilitiesChanged network :$network,networkCapabilities =$networkCapabilities"
            )
        }
    }

    /**
     * A concurrent deque lets listeners be added or removed while a coroutine is iterating it,
     * without ConcurrentModificationException.
     */
    private val listeners: ConcurrentLinkedDeque<NetStateListener> = ConcurrentLinkedDeque()

    @Volatile
    private var registered: Boolean = false

    fun addListener(listener: NetStateListener) {
        // Duplicates are rejected by equals, so a listener is notified at most once per change.
        if (listeners.contains(listener)) {
            return
        }
        Log.d(tag, "addNetStateListener :${listeners.add(listener)}")

    }

    /**
     * Registers at most once. A second call before pause only logs an error.
     */
    fun resume(context: Context) {
        if (!registered) {
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            connectivityManager?.registerDefaultNetworkCallback(networkCallback)
            registered = true
            Log.d(tag, "resume registerNetworkCallback")
        } else {
            Log.e(tag, "error resume,already registerNetworkCallback")
        }
    }

    /**
     * The compare-and-set runs under the lock, so the callback thread and any direct caller cannot
     * both deliver the same change. For example, states 1, 1, 0 notify listeners with 1 and then
     * 0. Each change launches its own coroutine on a thread pool, so deliveries for back-to-back
     * changes may overlap or run out of order.
     */
    fun postOnNetStateChange(state: Int) {
        Log.d(tag, "postOnNetStateChange : old state =$lastState,new state =$state")
        synchronized(this) {
            if (lastState != state) {
                lastState = state
                CoroutineScope(Dispatchers.Default).launch {
                    listeners.forEach { it.onStateChange(state) }
                }
            }
        }
    }

    /**
     * While any listener is still registered, the callback stays registered and only an error is
     * logged.
     */
    fun pause(context: Context) {
        if (registered && listeners.isEmpty()) {
            (context.applicationContext.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as? ConnectivityManager)?.unregisterNetworkCallback(
                networkCallback
            )
            registered = false
            Log.d(tag, "pause unregisterNetworkCallback")
        } else {
            Log.e(tag, "error pause,already unregisterNetworkCallback")
        }
    }

    fun getNetworkInfo(context: Context): NetworkInfo? {
        val connectivityManager =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo
    }

    // -1: no network, 1: wifi, 4: 4g, 5: 5g, 6: unknown
    fun getNetworkType(context: Context): Int {
        // 6 remains for available networks that are neither wifi nor mobile, and for mobile
        // subtypes other than LTE, IWLAN or NR, such as 3G. A null NetworkInfo fails the
        // isAvailable check and yields -1.
        var netType: Int = 6
        val networkInfo: NetworkInfo? = getNetworkInfo(context)
        if (networkInfo?.isAvailable == true) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                netType = 1
            } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                when (networkInfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_LTE,
                    TelephonyManager.NETWORK_TYPE_IWLAN -> {
                        netType = 4
                    }
                    TelephonyManager.NETWORK_TYPE_NR -> {
                        netType = 5
                    }
                    else -> {
                    }
                }
            }
        } else {
            netType = -1
        }
        return netType
    }

    /**
     * 6 and any other unlisted code map to NETWORK_UNKNOWN.
     */
    fun getNetworkTypeName(context: Context): String {
        return when (getNetworkType(context)) {
            -1 -> "NETWORK_NO"
            1 -> "wifi"
            4 -> "4g"
            5 -> "5g"
            else -> "NETWORK_UNKNOWN"
        }
    }

    fun removeListener(
        listener: NetStateListener) {
        // remove returns false when the listener was absent, and that result is what gets logged.
        Log.d(tag, "removeNetStateListener :${listeners.remove(listener)}")
    }

    companion object {
        /**
         * SYNCHRONIZED lazy builds exactly one NetWorkMonitor even if several threads call
         * getInstance at once.
         */
        private val instance: Lazy<NetWorkMonitor> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NetWorkMonitor()
        }

        fun getInstance(): NetWorkMonitor {
            return instance.value
        }

        @JvmStatic
        fun isNetworkAvailable(context: Context?, defValue: Boolean = false): Boolean {
            return if (context == null) {
                defValue
            } else {
                val connectivityManager =
                    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val capabilities =
                    connectivityManager.getNetworkCapabilities(
                        connectivityManager.activeNetwork
                            ?: return false
                    )
                        ?: return false
                // True for a validated cellular or wifi network.
                return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI
                )) && capabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED
                )
            }
        }

        @JvmStatic
        fun isMobileNetwork(context: Context): Boolean {
            // Checks the cellular transport only, without requiring VALIDATED. A cellular network
            // that has not passed validation still returns true.
            val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        }

        @JvmStatic
        fun isNetworkValidated(context: Context?, defValue: Boolean = false): Boolean {

            return if (context == null) {
                defValue
            } else {
                val connectivityManager =
                    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val capabilities =
                    connectivityManager.getNetworkCapabilities(
                        connectivityManager.activeNetwork
                            ?: return false
                    )
                        ?: return false
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && capabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED
                )
            }
        }
    }
}
