/*
 * Holds CPU and memory figures plus per-pusher and per-player details for a media status report,
 * and renders them as one line of text through toString.
 */
package com.oplus.ortc.engine.report.data;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.oplus.ortc.engine.def.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MediaStatusReport extends BaseReport {
    /*进程占用CPU*/
    public int cpuUsedAPP;

    /*系统总CPU占用 */
    public int cpuUsedALL;

    /*进程占用内存*/
    public int memUsedAPP;

    /*进程占用内存（KB） */
    public int memUsedAppInKBytes;

    /*PUSHER 信息*/
    public List<PusherInfo> pusherInfo = new ArrayList<>();

    /*PLAYER 基础信息*/
    public List<PlayerInfo> playersInfo = new ArrayList<>();

    public MediaStatusReport() {
        super();
    }

    public MediaStatusReport(String type, UserInfo userInfo) {
        super(type, userInfo);
    }
    @NonNull
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Each scalar is followed by a comma, so the list sections join on directly; with one
        // player and no pushers the tail reads PlayersInfo:[{...}],PushersInfo:[].
        b.append("cpuUsedAPP:").append(cpuUsedAPP).append(",")
                .append("cpuUsedALL:").append(cpuUsedALL).append(",")
                .append("memUsedAPP:").append(memUsedAPP).append(",")
                .append("memUsedAppInKBytes:").append(memUsedAppInKBytes).append(",");

        b.append("PlayersInfo:").append("[");
        for (int i = 0; i < playersInfo.size(); i++) {
            // Each element is serialized to JSON with Gson while the surrounding keys are plain
            // text, so the whole string is not itself valid JSON.
            b.append(new Gson().toJson(playersInfo.get(i)));
            // A comma goes between elements only, never after the last one; an empty list yields
            // just [].
            if (i != playersInfo.size() - 1) {
                b.append(",");
            }
        }
        b.append("]");

        b.append(",").append("PushersInfo:").append("[");
        for (int i = 0; i < pusherInfo.size(); i++) {
            b.append(new Gson().toJson(pusherInfo.get(i)));
            if (i != pusherInfo.size() - 1) {
                b.append(",");
            }
        }
        b.append("]");

        return b.toString();
    }
}
