/*
 * Wraps a native data consumer handle held as a long; each getter passes that handle to a matching
 * static native method and returns its result. The only conversion on the Java side is in
 * getReadyState(), which turns an int into DataChannel.State. Native code creates the object
 * through the annotated constructor. It reports channel state changes, incoming buffers and
 * transport closure through Listener, which this class does not store.
 */
package com.oplus.ortc.mediasoup;

import com.oplus.ortc.CalledByNative;
import com.oplus.ortc.DataChannel;

public class DataConsumer {
  public long mNativeDataConsumer; ///< native DataConsumer指针

  @CalledByNative
  public DataConsumer(long nativeDataConsumer) {
    mNativeDataConsumer = nativeDataConsumer;
  }

  /**
   * Callbacks annotated as invoked from native, each receiving the DataConsumer it concerns;
   * onMessage also carries the received DataChannel.Buffer.
   */
  public interface Listener {
    @CalledByNative("Listener") void onConnecting(DataConsumer dataConsumer);

    @CalledByNative("Listener") void onOpen(DataConsumer dataConsumer);

    @CalledByNative("Listener") void onClosing(DataConsumer dataConsumer);

    @CalledByNative("Listener") void onClose(DataConsumer dataConsumer);

    @CalledByNative("Listener") void onMessage(DataConsumer dataConsumer, DataChannel.Buffer buffer);

    @CalledByNative("Listener") void onTransportClose(DataConsumer dataConsumer);
  }

  public String getLocalId() {
    return nativeGetLocalId(mNativeDataConsumer);
  }
  public static native String nativeGetLocalId(long nativeDataConsumer);

  public String getDataProducerId() {
    return nativeGetProduceId(mNativeDataConsumer);
  }
  public static native String nativeGetProduceId(long nativeDataConsumer);

  public DataChannel.State getReadyState() {
    // The native int is used as an index into DataChannel.State.values(), so it must follow the
    // enum's declaration order: 1 picks the second declared constant. A value below 0 or at least
    // values().length throws ArrayIndexOutOfBoundsException.
    return DataChannel.State.values()[nativeGetReadyState(mNativeDataConsumer)];
  }
  public static native int nativeGetReadyState(long nativeDataConsumer);

  public String getLabel() {
    return nativeGetLabel(mNativeDataConsumer);
  }
  public static native String nativeGetLabel(long nativeDataConsumer);

  public String getProtocol() {
    return nativeGetProtocol(mNativeDataConsumer);
  }
  public static native String nativeGetProtocol(long nativeDataConsumer);

  /**
   * SCTP stream parameters come back as one string and are not parsed here; getAppData() does the
   * same for app data.
   */
  public String getSctpStreamParameters() {
    return nativeGetSctpStreamParameters(mNativeDataConsumer);
  }
  public static native String nativeGetSctpStreamParameters(long nativeDataConsumer);

  public String getAppData() {
    return nativeGetAppData(mNativeDataConsumer);
  }
  public static native String nativeGetAppData(long nativeDataConsumer);

  /**
   * The native boolean is autoboxed, so this Boolean is never null.
   */
  public Boolean isClosed() {
    return nativeIsClosed(mNativeDataConsumer);
  }
  public static native boolean nativeIsClosed(long nativeDataConsumer);

  public void close() {
    nativeClose(mNativeDataConsumer);
  }
  public static native void nativeClose(long nativeDataConsumer);
}
