package com.oplus.ortc.engine.report.data;

/**
 * An abnormal event of a session (an alarm or a warning) with its description, sent to the RTC
 * service's abnormal-report endpoint.
 */
public class AbnormalReport extends BaseReport {
    public String level;
    public String content;
    public String extra;

    public AbnormalReport(String roomId, String peerId, String level, String content, String extra) {
        super();
        this.type = "abnormal";
        this.roomId = roomId;
        this.peerId = peerId;
        this.level = level;
        this.content = content;
        this.extra = extra;
    }
}
