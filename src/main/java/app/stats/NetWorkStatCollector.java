/*
 * getNetworkState reads the current type once from the active network. startObserver registers a
 * default-network callback: a change of capabilities is mapped through typeOf, and a lost network
 * becomes "none". onType forwards a type to the listener only when it differs from the last one,
 * which is kept in mNetworkType. A non-null mCallback marks that a callback is registered, and
 * stopObserver unregisters it and clears it. The reporter supplies only the context used for
 * registering.
 */
package app.stats;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.report.StatsReporter;

import com.oplus.ortc.Logging;

/**
 * Watches the device's network and tells its listener when the network type ("wifi", "cellular",
 * "ethernet", "other" or "none") changes.
 */
public class NetWorkStatCollector {
    private static final String TAG = "NetWorkStatCollector";

    public interface NetworkTypeListener {
        void onNetworkTypeChanged(String networkType);
    }

    private final StatsReporter mReporter;
    private final NetworkTypeListener mListener;
    private ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mCallback;
    private String mNetworkType;

    public NetWorkStatCollector(StatsReporter reporter, NetworkTypeListener listener) {
        mReporter = reporter;
        mListener = listener;
    }

    /**
     * Uses the caller's context, not the reporter's. When there are no capabilities, the result is
     * "none".
     */
    public String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return "none";
        }
        return typeOf(manager.getNetworkCapabilities(manager.getActiveNetwork()));
    }

    private static String typeOf(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return "none";
        }
        // The checks run in order, so a network that has both Wi-Fi and cellular transports
        // reports "wifi".
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }

    /**
     * Starts watching from the given type; a later change is reported once per change.
     */
    public synchronized void startObserver(String initialNetworkType) {
        // A second start while a callback is registered is ignored and keeps the first initial
        // type.
        if (mCallback != null) {
            return;
        }
        mNetworkType = initialNetworkType;
        mConnectivityManager = (ConnectivityManager) mReporter.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // mCallback stays null here, so a later startObserver can try again.
        if (mConnectivityManager == null) {
            Logging.w(TAG, "startObserver abort, no ConnectivityManager");
            return;
        }
        mCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                // Capability changes that leave the transport as it was map to the same type, and
                // onType drops them.
                onType(typeOf(capabilities));
            }

            @Override
            public void onLost(Network network) {
                onType("none");
            }
        };
        mConnectivityManager.registerDefaultNetworkCallback(mCallback);
    }

    private void onType(String type) {
        // The compare and the update happen under the lock, but the listener is called outside it,
        // so the listener does not hold the lock that startObserver and stopObserver take.
        synchronized (this) {
            if (type.equals(mNetworkType)) {
                return;
            }
            mNetworkType = type;
        }
        Logging.i(TAG, "network type changed to " + type);
        if (mListener != null) {
            mListener.onNetworkTypeChanged(type);
        }
    }

    public synchronized void stopObserver() {
        if (mCallback == null || mConnectivityManager == null) {
            return;
        }
        // An IllegalArgumentException on unregistering is logged. mCallback is cleared either way,
        // so a later start can register again. mNetworkType is kept until the next start.
        try {
            mConnectivityManager.unregisterNetworkCallback(mCallback);
        } catch (IllegalArgumentException e) {
            Logging.w(TAG, "stopObserver: " + e.getMessage());
        }
        mCallback = null;
    }
}
