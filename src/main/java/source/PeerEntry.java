package source;

/**
 * One entry of the resume-retry queue: the consumer to resume, when the first try was made, and
 * how many tries followed.
 */
public class PeerEntry {
    public final Object consumer;
    public final long startMillis;
    public int retryCount;

    public PeerEntry(Object consumer, long startMillis) {
        this.consumer = consumer;
        this.startMillis = startMillis;
        this.retryCount = 0;
    }
}
