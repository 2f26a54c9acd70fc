// Stand-in for the device vendor's IPC helper com.oplus.tingle.ipc.Slave: system services come
// straight from the context given.
package com.oplus.tingle.ipc;

import android.content.Context;

public class Slave {

    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }
}
