/*
 * Sends animation warnings to Logcat once per distinct message text, keeping sent messages in a
 * static set shared by every instance; warning routes through warnOnce with no throwable.
 */
package anim.util;

import android.util.Log;

import com.oplus.anim.AnimLogger;

import java.util.HashSet;
import java.util.Set;

public class LogcatLogger implements AnimLogger {

    public static final Set<String> warnedMessages = new HashSet<>();

    @Override
    public void info(String message) {
        logMessage(message, null);
    }

    @Override
    public void warning(String message) {
        warnOnce(message, null);
    }

    @Override
    public void error(String message, Throwable throwable) {
    }

    @Override
    public void warnOnce(String message, Throwable throwable) {
        // Only the text is the key, so a repeat returns here even with a different throwable.
        if (warnedMessages.contains(message)) {
            return;
        }
        Log.w("LOG_Effective", message, throwable);
        warnedMessages.add(message);
    }

    public void logMessage(String message, Throwable throwable) {
    }


}
