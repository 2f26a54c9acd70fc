/*
 * Carries signaling between the app and native: onMessage pushes incoming signaling to native, and
 * native calls SignalAction to request a producer id or send data to the peer.
 */
package com.oplus.ortc.zalrevel;

import com.oplus.ortc.CalledByNative;

public class ZalreVelSignal {
  public static final int ZALREVEL_EVENT_PRODUCERID = 0xC9;

  /**接收信令函数 */
  public static int onMessage(int responseId, String message){
    return nativeOnMessage(responseId, message);
  }
  public static native int nativeOnMessage(int responseId, String message);

  /** 信令应答*/
  public interface SignalAction { 
    /** 申请ProduceId消息*/
    @CalledByNative("SignalAction")
    int requestProducerId();
    
    /** 发送给对端数据*/
    @CalledByNative("SignalAction")
    int sendDataToUser(); 
  }
}
