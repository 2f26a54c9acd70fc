/*
 * Static facade over a native messaging module. Every method forwards straight to a native call,
 * so no call order or state is kept on the Java side. Transports cross as the handle from
 * getNativeTransport(), and enums cross as ordinal ints. Native reports back through an
 * EngineListener registered by registerReportFunc(), a SignalAction given to initCapability(), and
 * a RecvListener given per data consumer.
 */
package com.oplus.ortc.zalrevel;

import com.oplus.ortc.CalledByNative;
import com.oplus.ortc.mediasoup.RecvTransport;
import com.oplus.ortc.mediasoup.SendTransport;

public class ZalreVelEngine {

  /**
   * A non-static inner class, so an instance needs an enclosing engine, as in engine.new
   * DataProducerParam().
   */
  public class DataProducerParam {
    public String appData;
  }

  /**
   * Fields are passed to native in the order id, producer id, label, protocol, app data; it is
   * also a non-static inner class.
   */
  public class DataConsumerParam {
    public String sConsumerId;
    public String sRecvProducerId;
    public String sConsumerLabel;
    public String sConsumerprotocol;
    public String sConsumerAppData;
  }

  /**
   * Native sees DataChannel as 0 and UnKnown as 1, so reordering these constants changes what it
   * receives.
   */
  public enum ZalreVelProtocolEnum {
    DataChannel,
    UnKnown,
  }

  /**
   * Sent as ordinals: String 0, DataBuffer 1, File 2.
   */
  public enum ZalreVelTypeEnum {
    String,
    DataBuffer,
    File,
  }

  public interface EngineListener {
    @CalledByNative("EngineListener")
    void eventNotify(int event, int result);
  }
  public interface RecvListener {
    @CalledByNative("RecvListener")
    void onMessage(String msg);
  }

  public static void registerReportFunc(EngineListener engineListener) {
    nativeRegisterReportFunc(engineListener);
  }

  public static native void nativeRegisterReportFunc(EngineListener engineListener);

  /** 反初始化消息模块 */
  public static int unInitCapability() { 
    // Native always receives 0, the DataChannel ordinal.
    return nativeUnInitCapability(ZalreVelProtocolEnum.DataChannel.ordinal());
  }
  public static native int nativeUnInitCapability(int protocol);

  /** 初始化消息模块 */
  public static int initCapability(ZalreVelProtocolEnum protocol, ZalreVelSignal.SignalAction action) {
    return nativeInitCapability(protocol.ordinal(), action);
  }
  public static native int nativeInitCapability(int protocol, ZalreVelSignal.SignalAction action);

  /** 添加DataProducer生产消息 */
  public static void addDataProducer(SendTransport sendTransport, DataProducerParam param) {
    // A null sendTransport or param throws NullPointerException before native is reached.
    nativeAddDataProducer(sendTransport.getNativeTransport(), param.appData);
  }
  public static native void nativeAddDataProducer(long transport, String appData);

  /** 添加DataConsumer消息接受 */
  public static int addDataConsumer(ZalreVelProtocolEnum protocol, RecvTransport recvTransport, DataConsumerParam param, RecvListener listener) {
    // Native receives protocol 0, the DataChannel ordinal; the listener is handed to native for
    // incoming messages.
    return nativeAddDataConsumer(ZalreVelProtocolEnum.DataChannel.ordinal(), recvTransport.getNativeTransport(), param.sConsumerId, param.sRecvProducerId, param.sConsumerLabel,
    param.sConsumerprotocol, param.sConsumerAppData, listener);
  }
  public static native int nativeAddDataConsumer(int protocol, long transport, String id, String producerId, String label, String protocal, String appData, RecvListener listener);

  /** 移除DataConsumer消息接受 */
  public static int removeDataConsumer(ZalreVelProtocolEnum protocol) {
    return nativeRemoveDataConsumer(ZalreVelProtocolEnum.DataChannel.ordinal());
  }
  public static native int nativeRemoveDataConsumer(int protocol);

  /** 移除消息发送 */
  public static int removeDataSender() {
    return nativeRemoveDataSender();
  }
  public static native int nativeRemoveDataSender();

  /** 发送字符串 */
  public static int sendMsg(ZalreVelProtocolEnum protocol, ZalreVelTypeEnum msgType, String msg) {
    // Native receives protocol 0, the DataChannel ordinal, and msgType as an ordinal, so File is
    // sent as 2.
    return nativeSendMsg(ZalreVelProtocolEnum.DataChannel.ordinal(), msgType.ordinal(), msg);
  }
  public static native int nativeSendMsg(int protocol, int msgType, String msg);
}
