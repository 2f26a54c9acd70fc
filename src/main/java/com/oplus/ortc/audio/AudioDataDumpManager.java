/*
 * Keeps one file dumper per audio pipeline point in a concurrent map and routes raw audio byte
 * buffers to it. A lock-guarded static create call builds a single shared instance and stores the
 * context weakly, and callers then fetch that instance through the static getter. Each point needs
 * initDumper before dump; deInitDumper stops one point and dispose stops them all. initDumper
 * reuses a running dumper when sample rate and channel count match, and otherwise stops it and
 * starts a replacement whose file names begin with the point's prefix. A dump call for a point
 * with no registered dumper only logs an error.
 */
package com.oplus.ortc.audio;

import android.content.Context;
import android.os.Environment;

import com.oplus.ortc.Logging;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class AudioDataDumpManager {

    public static final String TAG = "AudioDataDumpManager";

    /**
     * Every value is started before it is put here and stopped before it is removed, so a dumper
     * found in the map is normally writing.
     */
    public final ConcurrentHashMap<AudioDumpType, AudioDataDumpToFile> mAudioDumpMap =
            new ConcurrentHashMap<>();

    /**
     * Read and set under sLock, so repeated create calls keep the first instance until destory
     * clears it.
     */
    public static boolean sIsCreated = false;
    /**
     * Held weakly so the manager does not keep the context alive; after collection getAppContext
     * returns null, and that null is passed to new dumpers.
     */
    public static WeakReference<Context> sAppContext = null;
    public static AudioDataDumpManager sAudioDataDumpManager = null;
    public static Object sLock = new Object();

    public static final String INPUT_SOURCE_MIC_NAME = "in_source_mic_16bits_";
    public static final String INPUT_SOURCE_PUSH_NAME = "in_source_push_16bits_";
    public static final String INPUT_SOURCE_RING_NAME = "in_source_ring_16bits_";
    public static final String INPUT_SOURCE_BT_NAME = "in_source_bt_16bits_";
    public static final String INPUT_ENCODE_NAME = "in_encode_16bits_";
    public static final String OUTPUT_ENCODED_NAME = "out_encoded_16bits_";
    public static final String OUTPUT_DECODED_NAME = "out_decoded_16bits_";
    public static final String OUTPUT_SINK_NAME = "out_sink_16bits_";
    public static final String OUTPUT_BT_NAME = "out_bt_16bits_";
    public static final String UNKNOWN_NAME = "unknown_";

    // The points in the audio pipeline whose data can be dumped
    public enum AudioDumpType {
        INPUT_SOURCE_MIC,
        INPUT_SOURCE_PUSH,
        INPUT_SOURCE_RING,
        INPUT_SOURCE_BT,
        INPUT_ENCODE,
        OUTPUT_ENCODED,
        OUTPUT_DECODED,
        OUTPUT_SINK,
        OUTPUT_BT
    }

    /**
     * create the AudioDataDumpManager object
     */
    public static void createAudioDataDumpManager(Context context) {

        // Only the first call after startup or after destory builds an instance; later calls with
        // another context are ignored.
        synchronized (sLock) {
            if (!sIsCreated) {
                sIsCreated = true;
                sAudioDataDumpManager = new AudioDataDumpManager(context);
            }
        }
    }

    /**
     * Clears only the static references and leaves any dumpers in the old instance's map open, so
     * dispose must run first to close their files.
     */
    public static void destory() {
        sAppContext = null;
        sIsCreated = false;
        sAudioDataDumpManager = null;
    }

    public AudioDataDumpManager(Context context) {
        // Every construction replaces the shared context reference, including direct construction
        // outside createAudioDataDumpManager.
        sAppContext = new WeakReference<>(context);
    }

    public static Context getAppContext() {
        WeakReference<Context> appContext = sAppContext;
        return appContext == null ? null : appContext.get();
    }

    public static AudioDataDumpManager getAudioDataDumpManager() {
        return sAudioDataDumpManager;
    }

    /**
     * The prefix starts the dump file name and is followed by the sample rate, so INPUT_SOURCE_MIC
     * at 48000 gives names beginning "in_source_mic_16bits_48000Hz".
     */
    private String getNameByType(AudioDumpType type) {
        switch (type) {
            case INPUT_SOURCE_MIC:
                return INPUT_SOURCE_MIC_NAME;

            case INPUT_SOURCE_PUSH:
                return INPUT_SOURCE_PUSH_NAME;

            case INPUT_SOURCE_RING:
                return INPUT_SOURCE_RING_NAME;

            case INPUT_SOURCE_BT:
                return INPUT_SOURCE_BT_NAME;

            case INPUT_ENCODE:
                return INPUT_ENCODE_NAME;

            case OUTPUT_ENCODED:
                return OUTPUT_ENCODED_NAME;

            case OUTPUT_DECODED:
                return OUTPUT_DECODED_NAME;

            case OUTPUT_SINK:
                return OUTPUT_SINK_NAME;

            case OUTPUT_BT:
                return OUTPUT_BT_NAME;

            default:
                Logging.w(TAG, "getNameByType unknown type");
                return UNKNOWN_NAME;
        }
    }

    /**
     * When external storage is not mounted, initDumper returns with the map unchanged and later
     * dump calls for that type only log.
     */
    private boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Initializes an audio data dumper with the specified type, sample rate, and channel count.
     *
     * @param type        The type of the audio dump to be initialized.
     * @param sampleRate  The sample rate of the audio data.
     * @param channelCount The number of channels in the audio data.
     */
    public void initDumper(AudioDumpType type, int sampleRate, int channelCount) {
        if (!isExternalStorageWritable()) {
            Logging.e(TAG, "initDumper fail, can not write file.");
            return;
        }

        AudioDataDumpToFile audioDataDumpToFile = mAudioDumpMap.get(type);
        if (audioDataDumpToFile != null) {
            // For example, a dumper at 48000 Hz mono is kept for another 48000 mono request, but a
            // 16000 mono request stops it and puts a new one in its place.
            if (audioDataDumpToFile.isSame(sampleRate, channelCount)) {
                Logging.d(TAG, "initDumper() the same dumper has existed.");
                return;
            }
            // release the old dumper before creating a new one
            audioDataDumpToFile.stop();
        }

        // The context may be null here if it was collected; the dumper stores it unchecked.
        audioDataDumpToFile = new AudioDataDumpToFile(getAppContext(),
                getNameByType(type), sampleRate, channelCount);
        audioDataDumpToFile.start();
        // put replaces the old entry, and the new dumper was started just before, so dump never
        // reaches an entry created here that is not yet writing.
        mAudioDumpMap.put(type, audioDataDumpToFile);
    }

    public void deInitDumper(AudioDumpType type) {
        AudioDataDumpToFile audioDataDumpToFile = mAudioDumpMap.get(type);
        if (audioDataDumpToFile != null) {
            audioDataDumpToFile.stop();
        }
        // Removal runs even when no dumper was registered, so deInit of an unknown type is
        // harmless.
        mAudioDumpMap.remove(type);
    }


    /**
     * Dump content data to file.
     * @param type       the type of audio dump
     * @param buffer     audio data
     */
    public void dump(AudioDumpType type, byte[] buffer) {
        AudioDataDumpToFile audioDataDumpToFile = mAudioDumpMap.get(type);
        if (audioDataDumpToFile != null) {
            // writeData returns at once; the bytes reach disk later on that dumper's own worker
            // thread.
            audioDataDumpToFile.writeData(buffer);
            return;
        }
        Logging.e(TAG, "dump fail for type " + type + ", no dump object");
    }



    public void dispose() {
        // Iteration over ConcurrentHashMap values is weakly consistent, so a dumper added by
        // another thread during this loop may not be stopped.
        for (AudioDataDumpToFile c : mAudioDumpMap.values()) {
            if (c != null) {
                c.stop();
            }
        }
        mAudioDumpMap.clear();
    }

}
