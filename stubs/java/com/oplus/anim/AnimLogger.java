// Stand-in for the device vendor's animation library logger interface com.oplus.anim.AnimLogger.
package com.oplus.anim;

public interface AnimLogger {

    void info(String message);

    void warning(String message);

    void error(String message, Throwable throwable);

    void warnOnce(String message, Throwable throwable);
}
