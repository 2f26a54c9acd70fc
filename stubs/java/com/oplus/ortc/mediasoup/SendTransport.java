// Stand-in for the mediasoup client's SendTransport (the libmediasoupclient Android API under
// com.oplus.ortc.mediasoup): produce asks the app for the server's producer id (onProduce) and
// returns a producer of the track under that id.
package com.oplus.ortc.mediasoup;

import com.oplus.ortc.MediaStreamTrack;
import com.oplus.ortc.RtpParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SendTransport extends Transport {
    public interface Listener extends Transport.Listener {
        String onProduce(Transport transport, String kind, String rtpParameters, String appData);

        String onProduceData(SendTransport transport, String sctpStreamParameters, String label, String protocol,
                String appData);
    }

    private final Listener listener;
    private final CopyOnWriteArrayList<Producer> producers = new CopyOnWriteArrayList<>();

    SendTransport(Listener listener, String id, String appData) {
        super(listener, id, appData);
        this.listener = listener;
    }

    public Producer produce(Producer.Listener producerListener, MediaStreamTrack track,
            List<RtpParameters.Encoding> encodings, String codecOptions, String appData) throws MediasoupException {
        // Only a null track is refused in this stub, unlike libmediasoupclient, which also rejects
        // a track that has ended.
        if (track == null) {
            throw new MediasoupException("missing track");
        }
        connectIfNeeded();
        // This stub makes up the RTP parameters, with an empty codec list and the producer count
        // as mid, unlike libmediasoupclient, which takes them from the local SDP it negotiates.
        final String rtpParameters = "{\"mid\":\"" + producers.size() + "\",\"codecs\":[],\"encodings\":["
                + describe(encodings) + "],\"rtcp\":{\"cname\":\"" + getId() + "\"}}";
        final String id = listener.onProduce(this, track.kind(), rtpParameters, appData == null ? "{}" : appData);
        final Producer producer = new Producer(producerListener, id, track, rtpParameters, appData);
        producers.add(producer);
        return producer;
    }

    private static String describe(List<RtpParameters.Encoding> encodings) {
        if (encodings == null) {
            return "{}";
        }
        final List<String> parts = new ArrayList<>();
        for (RtpParameters.Encoding encoding : encodings) {
            final StringBuilder e = new StringBuilder("{\"active\":").append(encoding.active);
            if (encoding.rid != null) {
                e.append(",\"rid\":\"").append(encoding.rid).append('"');
            }
            if (encoding.maxBitrateBps != null) {
                e.append(",\"maxBitrate\":").append(encoding.maxBitrateBps);
            }
            if (encoding.scalabilityMode != null) {
                e.append(",\"scalabilityMode\":\"").append(encoding.scalabilityMode).append('"');
            }
            parts.add(e.append('}').toString());
        }
        return String.join(",", parts);
    }

    @Override
    void onClosed() {
        for (Producer producer : producers) {
            producer.transportClosed();
        }
        producers.clear();
    }
}
