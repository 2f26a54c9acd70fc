package handshake;

import com.oplus.ortc.Logging;
import com.oplus.ortc.VideoSink;
import com.oplus.ortc.VideoTrack;
import com.oplus.ortc.mediasoup.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The consumers of a peer connection client, keyed by consumer id, each with its owner, its receive
 * transport and the video sink it feeds. A sink set before its consumer exists waits until the
 * consumer is added.
 */
public class ConsumerRegistry {
    private static final String TAG = "ConsumerRegistry";

    public static class ConsumerEntry {
        public final String peerId;
        public final String consumerId;
        public final Consumer consumer;
        public final String transportId;
        public VideoSink sink;

        public ConsumerEntry(String peerId, String consumerId, Consumer consumer, String transportId) {
            this.peerId = peerId;
            this.consumerId = consumerId;
            this.consumer = consumer;
            this.transportId = transportId;
        }
    }

    private final Map<String, ConsumerEntry> mConsumers = new HashMap<>();
    private final Map<String, VideoSink> mPendingSinks = new HashMap<>();

    public synchronized void addConsumer(String peerId, String consumerId, Consumer consumer, String transportId) {
        ConsumerEntry entry = new ConsumerEntry(peerId, consumerId, consumer, transportId);
        mConsumers.put(consumerId, entry);
        VideoSink pending = mPendingSinks.remove(consumerId);
        if (pending != null && consumer.getTrack() instanceof VideoTrack) {
            ((VideoTrack) consumer.getTrack()).addSink(pending);
            entry.sink = pending;
            Logging.i(TAG, "attach pending sink to consumer:" + consumerId);
        }
    }

    public synchronized ConsumerEntry getConsumer(String consumerId) {
        return mConsumers.get(consumerId);
    }

    public synchronized Collection<ConsumerEntry> getAllConsumers() {
        return new ArrayList<>(mConsumers.values());
    }

    public synchronized void setPendingSink(String consumerId, VideoSink sink) {
        mPendingSinks.put(consumerId, sink);
    }

    /**
     * Removes the consumer, detaches its sink and closes it. The entry is returned, still holding
     * the sink, so the caller can give that sink to a replacing consumer; null when unknown.
     */
    public synchronized ConsumerEntry removeAndCloseConsumer(String consumerId) {
        ConsumerEntry entry = mConsumers.remove(consumerId);
        if (entry == null || entry.consumer == null) {
            return entry;
        }
        if (entry.sink != null && entry.consumer.getTrack() instanceof VideoTrack) {
            ((VideoTrack) entry.consumer.getTrack()).removeSink(entry.sink);
        }
        entry.consumer.close();
        return entry;
    }

    /**
     * Pauses the consumer locally; it stays registered.
     */
    public synchronized void removeConsumerInfo(String consumerId) {
        ConsumerEntry entry = mConsumers.get(consumerId);
        if (entry == null || entry.consumer == null) {
            Logging.w(TAG, "pause an unknown consumer:" + consumerId);
            return;
        }
        entry.consumer.pause();
    }

    /**
     * Resumes a consumer paused locally.
     */
    public synchronized void releaseConsumer(String consumerId) {
        ConsumerEntry entry = mConsumers.get(consumerId);
        if (entry == null || entry.consumer == null) {
            Logging.w(TAG, "resume an unknown consumer:" + consumerId);
            return;
        }
        entry.consumer.resume();
    }

    /**
     * Closes every consumer and forgets them and the waiting sinks.
     */
    public synchronized void clear() {
        for (ConsumerEntry entry : mConsumers.values()) {
            if (entry.consumer != null) {
                entry.consumer.close();
            }
        }
        mConsumers.clear();
        mPendingSinks.clear();
    }
}
