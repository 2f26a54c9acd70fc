package app.benchmark;

import androidx.annotation.NonNull;

import app.range.Span;

import com.oplus.ortc.Logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records wall-clock timestamps while entering a room and setting up video consumers, and logs the
 * costs between them.
 */
public class RoomBenchmark {

    /**
     * Keyed by consumerId. A repeated request for the same id replaces its span, so later costs
     * are measured from the newest request. Only the map is concurrent; the long fields are plain.
     */
    public final Map<String, Span> consumers = new ConcurrentHashMap<>();
    /**
     * Stays -1 until START_ENTER_ROOM is seen.
     */
    public long startEnterRoomMs = -1;
    public long roomConnectedMs = -1;
    // -1 until the first video frame of any consumer has arrived
    public long firstFrameMs = -1;

    public enum BenchmarkEvent {
        START_ENTER_ROOM,
        ROOM_CONNECTED,
        NEW_VIDEO_CONSUMER_REQUEST,
        NEW_VIDEO_CONSUMER_CREATED,
        FIRST_VIDEO_CONSUMER_FRAME,
    }

    /**
     * Handles only room-level events. Consumer events passed here are logged as warnings and
     * ignored.
     */
    public void onRoomEvent(@NonNull BenchmarkEvent event) {
        switch (event) {
            case START_ENTER_ROOM: {
                startEnterRoomMs = System.currentTimeMillis();
                break;
            }
            case ROOM_CONNECTED: {
                roomConnectedMs = System.currentTimeMillis();
                Logging.i("BenchMark", "Enter room cost " + (roomConnectedMs - startEnterRoomMs) + "ms");
                break;
            }
            default: {
                Logging.w("BenchMark", "unsupported events for onEvents: " + event);
                break;
            }
        }
    }

    /**
     * CREATED and FIRST_FRAME for an id with no earlier REQUEST are dropped without a log.
     */
    public void onConsumerEvent(@NonNull BenchmarkEvent event, @NonNull String consumerId) {
        switch (event) {
            case NEW_VIDEO_CONSUMER_REQUEST: {
                Span span = new Span();
                // token holds the request time, and both later costs are measured from it. For
                // example, a request at 1000 and a first frame at 1350 logs 350ms.
                span.token = System.currentTimeMillis();
                consumers.put(consumerId, span);
                Logging.i("BenchMark", "Receive NewConsumer request happened at "
                        + (span.token - roomConnectedMs) + "ms after entered the room. consumerId:" + consumerId);
                break;
            }
            case NEW_VIDEO_CONSUMER_CREATED: {
                long currentMs = System.currentTimeMillis();
                Span span = consumers.get(consumerId);
                if (null == span) {
                    break;
                }
                span.startTime = currentMs;
                Logging.i("BenchMark", "Create video consumer cost "
                        + (currentMs - span.token) + "ms. consumerId:" + consumerId);
                break;
            }
            case FIRST_VIDEO_CONSUMER_FRAME: {
                long ms = System.currentTimeMillis();
                Span span = consumers.get(consumerId);
                if (null == span) {
                    break;
                }
                span.endTime = ms;
                Logging.i("BenchMark", "First Frame cost "
                        + (ms - span.token) + "ms from request consumer. consumerId:" + consumerId);
                // Only the first frame across all consumers sets firstFrameMs.
                if (-1 == firstFrameMs) {
                    firstFrameMs = ms;
                    Logging.i("BenchMark", "First Frame cost "
                            + (firstFrameMs - startEnterRoomMs) + "ms from start enter room. consumerId:" + consumerId);
                }
                break;
            }
            default: {
                Logging.w("BenchMark", "unsupported events for onVideoConsumerEvents: " + event);
                break;
            }
        }
    }

    /**
     * Empties only the map. firstFrameMs and the room timestamps keep their values, so after a
     * clear no later frame logs the room-level cost again.
     */
    public void clear() {
        consumers.clear();
    }
}
