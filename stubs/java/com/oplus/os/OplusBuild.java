// Stand-in for the device vendor's build information com.oplus.os.OplusBuild. This device runs no
// vendor OS: its vendor SDK version is 0.
package com.oplus.os;

public class OplusBuild {

    public static class VERSION {
        public static final int SDK_VERSION = 0;
    }
}
