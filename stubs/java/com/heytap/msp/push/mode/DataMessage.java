// Stand-in for the device vendor's push SDK message com.heytap.msp.push.mode.DataMessage: the content
// of one data (pass-through) push message.
package com.heytap.msp.push.mode;

public class DataMessage {

    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
