/*
 * Writes PCM byte buffers to a rolling set of files in the app's external cache directory. start
 * and stop switch a writing flag under mLockFile. While the flag is set, writeData opens a file
 * lazily or rolls over to a new one once the byte count reaches the limit, then hands the buffer
 * to a single-thread executor whose task appends it under the same lock. File names join the
 * prefix, sample rate, a channel label, a timestamp fixed at the first open and a rising sequence
 * number. A list of opened paths lets the oldest file be deleted when the count limit is reached.
 */
package com.oplus.ortc.audio;

import android.content.Context;
import android.icu.text.SimpleDateFormat;

import com.oplus.ortc.Logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioDataDumpToFile {

    public static final String TAG = "AudioDataDumpToFile";

    /**
     * Null while no file is open; only openAudioOutputFile sets it, and stop and
     * reCreateOutputStream close and clear it.
     */
    public OutputStream mOutputStream;
    /**
     * Grows on the worker thread after each write, so the limit check in writeData sees only
     * completed writes and queued buffers can push a file past the limit before it rolls over.
     */
    public long mFileSizeInBytes;
    public long mOpenedCounts;
    public int mFileCounts;
    public boolean mIsWritingFile;
    /**
     * Set at the first open and not reset by stop, so every file of one instance shares the same
     * timestamp.
     */
    public String mSysTime;

    public final String mName;
    public final int mSampleRate;
    public final int mChannelCount;
    /**
     * Paths in open order, with index 0 as the oldest, which deleteOldestFile removes.
     */
    public final List<String> mFileNameLists = new ArrayList<>();
    public final Object mLockFile = new Object();
    /**
     * A single thread keeps queued buffers in the order writeData submitted them.
     */
    public final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    public final Context mContext;

    // Size at which the current dump file is closed and a new one is opened.
    public static final long MAX_FILE_SIZE_IN_BYTES = 58348800L;
    // At most 8 dump files are kept; the oldest one is deleted first.
    public static final int MAX_FILE_COUNTS = 8;

    public AudioDataDumpToFile(final Context context, final String name,
            final int sampleRate, final int channelCount) {
        mContext = context;
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
        mName = name;
        mIsWritingFile = false;
        mFileSizeInBytes = 0;
        mOpenedCounts = 0;
        mFileCounts = 0;
        mSysTime = null;
    }

    public void start() {
        Logging.d(TAG, "start() " + this);
        synchronized (mLockFile) {
            mIsWritingFile = true;
        }
    }

    public void stop() {
        Logging.d(TAG, "stop() " + this);
        synchronized (mLockFile) {
            mIsWritingFile = false;

            // Closing under the lock means a write task still queued later finds a null stream and
            // drops its buffer.
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (IOException e) {
                    Logging.e(TAG, "Failed to close file: " + e);
                }
                mOutputStream = null;
            }

            mFileSizeInBytes = 0;
            // Clearing the list forgets earlier files, so they stay on disk and later rotation
            // will not delete them.
            mFileNameLists.clear();
            mFileCounts = 0;
        }
    }

    public void writeData(final byte[] buffer) {
        synchronized (mLockFile) {
            if (!mIsWritingFile) {
                return;
            }

            // If the open fails, the stream stays null, the queued task writes nothing, and the
            // next call tries to open again.
            if (mOutputStream == null) {
                openAudioOutputFile(mSampleRate, mChannelCount);
                mFileSizeInBytes = 0;
            }

            // A file whose count has reached the limit exactly is closed here, and a new file with
            // the next sequence number takes its place.
            if (mFileSizeInBytes >= MAX_FILE_SIZE_IN_BYTES) {
                reCreateOutputStream();
            }
        }

        // The write is queued after the lock is released, so writeData does not wait on disk I/O.
        mExecutor.execute(() -> {
            writeToFile(buffer);
        });
    }

    public boolean isSame(final int sampleRate, final int channelCount) {
        return mSampleRate == sampleRate && mChannelCount == channelCount;
    }

    /**
     * Runs on the executor thread; holding mLockFile stops stop or a rollover from closing the
     * stream during a write.
     */
    private void writeToFile(final byte[] buffer) {
        synchronized (mLockFile) {
            OutputStream outputStream = mOutputStream;
            if (outputStream != null) {
                try {
                    outputStream.write(buffer);
                    // After an IOException the count is left unchanged, so a failing file is never
                    // rolled over by size.
                    mFileSizeInBytes += buffer.length;
                } catch (IOException e) {
                    Logging.e(TAG, "Failed to write file: " + e.getMessage());
                }
            }
        }
    }

    /**
     * If the delete fails, the path stays at the head and the count is unchanged, so the next open
     * tries that file again.
     */
    private void deleteOldestFile() {
        if (mFileNameLists.size() > 0) {
            String oldestFilePath = mFileNameLists.get(0);
            Logging.d(TAG, "deleteOldestFile() " + oldestFilePath);
            Path path = Paths.get(oldestFilePath);
            try {
                Files.delete(path);
            } catch (IOException e) {
                Logging.e(TAG, "deleteOldestFile() fail to delete " + oldestFilePath);
                return;
            }

            mFileNameLists.remove(0);
            mFileCounts--;
        }
    }

    /*
     * Open audio file for writing.
     */
    private void openAudioOutputFile(final int sampleRate, final int channelCount) {

        // For example, with 8 files tracked, opening a ninth first deletes the oldest path,
        // leaving 7, and the new file brings the count back to 8.
        if (mFileCounts >= MAX_FILE_COUNTS) {
            deleteOldestFile();
        }

        // mOpenedCounts rises before the open, so a failed open still uses up a sequence number.
        // mOpenedCounts is never reset, so names do not repeat within one instance.
        mOpenedCounts++;
        mFileSizeInBytes = 0;
        if (mSysTime == null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            mSysTime = simpleDateFormat.format(System.currentTimeMillis());
        }

        // Returns null when shared storage is unavailable; the open is then abandoned with the
        // stream left null.
        File cacheDir = mContext.getExternalCacheDir();
        if (cacheDir == null) {
            Logging.e(TAG, "Failed to open audio output file: external cache dir unavailable");
            return;
        }
        // For example, prefix "out_sink_16bits_", 48000 Hz, 2 channels and sequence 3 give
        // "out_sink_16bits_48000Hz_2ch_<time>_n3.pcm"; any channel count other than 1 is labelled
        // "_2ch_".
        String fileName = cacheDir.getAbsolutePath()
                + File.separator + mName + sampleRate + "Hz"
                + (1 == channelCount ? "_1ch_" : "_2ch_")
                + mSysTime + "_n" + mOpenedCounts + ".pcm";

        File outputFile = new File(fileName);
        FileOutputStream outputStream = null;
        try {
            // FileOutputStream truncates an existing file of the same name rather than appending
            // to it.
            outputStream = new FileOutputStream(outputFile);
        } catch (FileNotFoundException e) {
            Logging.e(TAG, "Failed to open audio output file: " + e.getMessage());
            return;
        }

        mOutputStream = outputStream;
        mFileNameLists.add(fileName);
        mFileCounts++;
        Logging.d(TAG, "Opened file for dump: " + fileName);
    }

    /*
     * recreate OutputStream.
     */
    private void reCreateOutputStream() {
        // Called from writeData with mLockFile already held, so no write task can use the stream
        // while it is swapped.
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
                Logging.e(TAG, "Failed to close file: " + e);
            }
            mOutputStream = null;
        }

        openAudioOutputFile(mSampleRate, mChannelCount);
    }

}
