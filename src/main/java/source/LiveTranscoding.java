package source;

/**
 * Layout settings for pushing the room to a live stream. The engine does not support live
 * transcoding, so no member is read.
 */
public class LiveTranscoding {
}
