// Part of the media-engine stand-in (WebRTC API under com.oplus.ortc): the receiving side's track
// for a track sent within this process, shared by the peer connection and the mediasoup stand-ins.
// Video frames given to the sent track flow into the received one.
package com.oplus.ortc;

public final class RemoteTracks {
    private RemoteTracks() {
    }

    /** A received track for a sent one; a null sent track gives a track of the kind that gets no frames. */
    public static MediaStreamTrack receive(MediaStreamTrack sent, String kind, String id) {
        if (sent instanceof VideoTrack) {
            final VideoTrack received = new VideoTrack(id);
            ((VideoTrack) sent).addSink(new Forwarder(received));
            return received;
        }
        if (sent instanceof AudioTrack || MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind)) {
            return new AudioTrack(id);
        }
        return new VideoTrack(id);
    }

    /** Lets frames of a sent track reach a received track made before the sent one was known. */
    public static void feed(MediaStreamTrack sent, MediaStreamTrack received) {
        if (sent instanceof VideoTrack && received instanceof VideoTrack) {
            ((VideoTrack) sent).addSink(new Forwarder((VideoTrack) received));
        }
    }

    /** Stops frames of the sent track from reaching the received one. */
    public static void stop(MediaStreamTrack sent, MediaStreamTrack received) {
        if (sent instanceof VideoTrack && received instanceof VideoTrack) {
            ((VideoTrack) sent).removeSink(new Forwarder((VideoTrack) received));
        }
    }

    private static final class Forwarder implements VideoSink {
        private final VideoTrack target;

        Forwarder(VideoTrack target) {
            this.target = target;
        }

        @Override
        public void onFrame(VideoFrame frame) {
            target.deliver(frame);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Forwarder && ((Forwarder) o).target == target;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(target);
        }
    }
}
