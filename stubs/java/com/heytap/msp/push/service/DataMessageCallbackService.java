// Stand-in for the device vendor's push SDK service base
// com.heytap.msp.push.service.DataMessageCallbackService, doing the push host's part. This install's
// register id is made once and kept in the app's preferences (getRegisterId). deliver() is the entry
// point a message sender on this machine calls: a message for this register id reaches the app's
// DataMessageCallbackService subclass (the service its manifest declares) as a DataMessage in
// processMessage, on the main thread: directly when the service is running, else through a start
// intent carrying EXTRA_CONTENT.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.heytap.msp.push.mode.DataMessage;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class DataMessageCallbackService extends Service {

    public static final String EXTRA_CONTENT = "msp_push_content";
    private static final String PREFS = "msp_push";
    private static final String KEY_REGISTER_ID = "register_id";

    private static final Set<DataMessageCallbackService> running = new CopyOnWriteArraySet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        running.add(this);
    }

    @Override
    public void onDestroy() {
        running.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String content = intent != null ? intent.getStringExtra(EXTRA_CONTENT) : null;
        if (content != null) {
            processMessage(this, new DataMessage(content));
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, DataMessage message) {
    }

    public static synchronized String getRegisterId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REGISTER_ID, id).apply();
        }
        return id;
    }

    /** Returns false when the message is not for this install or no service takes it. */
    public static boolean deliver(Context context, String registerId, String content) {
        if (registerId == null || !registerId.equals(getRegisterId(context))) {
            return false;
        }
        if (!running.isEmpty()) {
            Handler main = new Handler(Looper.getMainLooper());
            for (DataMessageCallbackService service : running) {
                main.post(() -> service.processMessage(service, new DataMessage(content)));
            }
            return true;
        }
        ComponentName target = findService(context);
        if (target == null) {
            return false;
        }
        return context.startService(new Intent().setComponent(target).putExtra(EXTRA_CONTENT, content)) != null;
    }

    private static ComponentName findService(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo service : info.services) {
                Class<?> type = Class.forName(service.name, false, context.getClassLoader());
                if (DataMessageCallbackService.class.isAssignableFrom(type)) {
                    return new ComponentName(service.packageName, service.name);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return null;
        }
        return null;
    }
}
