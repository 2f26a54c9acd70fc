// Stand-in for the mediasoup client's RecvTransport (the libmediasoupclient Android API under
// com.oplus.ortc.mediasoup): consume returns a consumer whose track receives the frames of the
// producer of that id when it was produced in this process.
package com.oplus.ortc.mediasoup;

import java.util.concurrent.CopyOnWriteArrayList;

public class RecvTransport extends Transport {
    public interface Listener extends Transport.Listener {
    }

    private final CopyOnWriteArrayList<Consumer> consumers = new CopyOnWriteArrayList<>();

    RecvTransport(Listener listener, String id, String appData) {
        super(listener, id, appData);
    }

    public Consumer consume(Consumer.Listener consumerListener, String id, String producerId, String kind,
            String rtpParameters, String appData) throws MediasoupException {
        if (!"audio".equals(kind) && !"video".equals(kind)) {
            throw new MediasoupException("invalid kind \"" + kind + "\"");
        }
        connectIfNeeded();
        final Consumer consumer = new Consumer(consumerListener, id, producerId, kind, rtpParameters, appData);
        consumers.add(consumer);
        return consumer;
    }

    @Override
    void onClosed() {
        for (Consumer consumer : consumers) {
            consumer.transportClosed();
        }
        consumers.clear();
    }
}
