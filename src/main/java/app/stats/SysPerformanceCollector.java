/*
 * Each collect call measures against counters stored by the previous call. App CPU is first
 * measured against the values taken at construction, while system CPU has no baseline on its first
 * call and reports 0. collect is synchronized, so the baselines move together.
 */
package app.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Samples the app's and the system's CPU use since the previous sample, and the app's memory use.
 */
public class SysPerformanceCollector {
    public static class Usage {
        public int cpuApp;
        public int cpuAll;
        public int memApp;
        public int memAppInKBytes;
    }

    private final Context mContext;
    private final long mClockTicksPerSecond;
    private long mLastAppCpuMs = Process.getElapsedCpuTime();
    private long mLastWallMs = SystemClock.elapsedRealtime();
    /**
     * -1 means that /proc/stat has not been read yet.
     */
    private long mLastSystemTotal = -1;
    private long mLastSystemIdle = -1;

    /**
     * clockTicksPerSecond is the unit of the system's CPU time counters.
     */
    public SysPerformanceCollector(Context context, long clockTicksPerSecond) {
        mContext = context;
        mClockTicksPerSecond = clockTicksPerSecond;
    }

    public synchronized Usage collect() {
        Usage usage = new Usage();
        final long appCpuMs = Process.getElapsedCpuTime();
        final long wallMs = SystemClock.elapsedRealtime();
        // App CPU is divided across all cores, so a full load on every core is 100.
        final long cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        if (wallMs > mLastWallMs) {
            // For example, 400 ms of app CPU over 1000 ms of wall time on 4 cores gives
            // 400*100/(1000*4) = 10, and the result is capped at 100. If the clock has not moved,
            // cpuApp stays 0 but the baselines are still updated.
            usage.cpuApp = (int) Math.min(100, (appCpuMs - mLastAppCpuMs) * 100 / ((wallMs - mLastWallMs) * cores));
        }
        mLastAppCpuMs = appCpuMs;
        mLastWallMs = wallMs;
        // The system figure is raised to at least the app's own figure.
        usage.cpuAll = Math.max(usage.cpuApp, systemCpu());

        final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        usage.memAppInKBytes = memoryInfo.getTotalPss();
        final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            final ActivityManager.MemoryInfo systemMemory = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(systemMemory);
            if (systemMemory.totalMem > 0) {
                // The PSS in KB is turned into bytes in long arithmetic, then into a percent of
                // total RAM: 204800 KB out of 8589934592 bytes gives 2.
                usage.memApp = (int) (usage.memAppInKBytes * 1024L * 100 / systemMemory.totalMem);
            }
        }
        return usage;
    }

    /**
     * The busy share of all CPUs since the last sample from /proc/stat, counted in clock ticks;
     * 0 when the file cannot be read.
     */
    private int systemCpu() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            final String line = reader.readLine();
            if (line == null || !line.startsWith("cpu ")) {
                return 0;
            }
            // fields[0] is the "cpu" label and the rest are tick counters, and the fourth counter
            // is idle. The total sums every counter.
            final String[] fields = line.trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            final long idle = Long.parseLong(fields[4]);
            int busy = 0;
            // The tick unit cancels out in the ratio. The first successful read only stores the
            // baseline and reports 0.
            if (mLastSystemTotal >= 0 && total > mLastSystemTotal && mClockTicksPerSecond > 0) {
                // For example, 1000 ticks in total and 750 idle ticks since the last read give 100
                // - 75 = 25.
                busy = (int) (100 - (idle - mLastSystemIdle) * 100 / (total - mLastSystemTotal));
            }
            mLastSystemTotal = total;
            mLastSystemIdle = idle;
            return Math.max(0, Math.min(100, busy));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
