// Stand-in for the media engine's FileVideoCapturer (WebRTC API under com.oplus.ortc): checks the
// file can be opened; capture is the plain capture of PlainCapturer.
package com.oplus.ortc;

import java.io.FileInputStream;
import java.io.IOException;

public class FileVideoCapturer extends PlainCapturer {
    private final String inputFile;

    public FileVideoCapturer(String inputFile) throws IOException {
        this.inputFile = inputFile;
        new FileInputStream(inputFile).close();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
