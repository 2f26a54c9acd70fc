/*
 * Keeps an initialized flag and the current producer id in front of static engine calls. The usual
 * order is init(), then addDataProducer and setDataProducerId, and only then sendMsg, which also
 * needs a non-null producer id. addDataProducer runs its work on the given executor's operation
 * thread and waits for the result, while the other calls run on the caller's thread. Engine
 * exceptions are caught, logged and returned as -1. deInit() clears the flag and the producer id,
 * so init() must be called again before further use.
 */
package zalrevel;

import app.source.SourceType;

import com.oplus.ortc.Logging;
import com.oplus.ortc.engine.concurrent.OperationExecutor;
import com.oplus.ortc.zalrevel.ZalreVelEngine;
import com.oplus.ortc.zalrevel.ZalreVelSignal;
import com.oplus.ortc.mediasoup.RecvTransport;
import com.oplus.ortc.mediasoup.SendTransport;

import java.util.concurrent.Callable;

/**
 * Thin wrapper over the static ZalreVelEngine calls, always on the DataChannel protocol. Every
 * public operation except init() returns -1 unless init() has succeeded since the last deInit().
 */
public class ZalreVelManager {
    private static final String TAG = "ZalreVelImpl";
    public String producerId = null;
    public boolean initialized = false;
    public ZalreVelEngine engine = null;
    /**
     * Both signal callbacks do nothing and return 0; this object is passed to initCapability in
     * init().
     */
    public ZalreVelSignal.SignalAction signalAction = new ZalreVelSignal.SignalAction() {
        @Override
        public int requestProducerId() {
            return 0;
        }

        @Override
        public int sendDataToUser() {
            return 0;
        }
    };

    public ZalreVelEngine.DataConsumerParam newConsumerParam() {
        // engine is created by the first init(), so calling this before any init() throws a
        // NullPointerException when it builds the inner-class instance.
        return engine.new DataConsumerParam();
    }

    /**
     * Returns a boxed 0 or -1 so the Callable result can be unboxed by the caller; the result of
     * addDataProducer is not checked, so only an exception or a null transport gives -1.
     */
    private Object doAddDataProducer(SendTransport transport) throws Exception {
        try {
            ZalreVelEngine.DataProducerParam producerParam = engine.new DataProducerParam();
            producerParam.appData = "{}";
            if (transport == null) {
                Logging.e(TAG, "no send transport can use");
                return -1;
            }
            ZalreVelEngine.addDataProducer(transport, producerParam);
        } catch (Exception e) {
            Logging.e(TAG, "addDataProducer crash");
            return -1;
        }

        return 0;
    }

    public int sendMsg(SourceType sourceType, String str){
        Logging.v(TAG, "sendMsg " + str);
        if (!initialized){
            Logging.e(TAG, "sendMsg return cause not init");
            return -1;
        }

        // producer not ready yet
        if (producerId == null) {
            Logging.e(TAG, "instance msg producer Id is null");
            return -1;
        }

        int retVal = 0;
        // Only the String and File source types send anything; any other type leaves retVal at 0
        // and sends nothing.
        switch(sourceType) {
            case String:
                retVal = ZalreVelEngine.sendMsg(ZalreVelEngine.ZalreVelProtocolEnum.DataChannel,
                        ZalreVelEngine.ZalreVelTypeEnum.String, str);
                break;
            case File:
                retVal = ZalreVelEngine.sendMsg(ZalreVelEngine.ZalreVelProtocolEnum.DataChannel,
                        ZalreVelEngine.ZalreVelTypeEnum.File, str);
                break;
            default:
                break;
        }
        Logging.v(TAG, "initZalreVelEngine sendMsg end " + retVal);
        return retVal;
    }

    public int addDataConsumer(RecvTransport recvTransport, ZalreVelEngine.DataConsumerParam consumerParam, ZalreVelEngine.RecvListener recvListener){
        Logging.i(TAG, "addDataConsumer");
        if (!initialized){
            Logging.e(TAG, "addDataConsumer return cause not init");
            return -1;
        }

        // A null transport returns -1 without calling the engine or logging.
        if (recvTransport == null) {
            return -1;
        }

        try {
            return ZalreVelEngine.addDataConsumer(ZalreVelEngine.ZalreVelProtocolEnum.DataChannel, recvTransport, consumerParam, recvListener);
        } catch (Exception e){
            Logging.e(TAG, "createDataConsumer error " + e.getMessage());
            return -1;
        }
    }

    public int addDataProducer(SendTransport transport, OperationExecutor executor){
        Logging.i(TAG, "addDataProducer");
        if (!initialized){
            Logging.e(TAG, "addDataProducer return cause not init");
            return -1;
        }
        Callable<Object> obj = () -> doAddDataProducer(transport);
        try {
            // The task is given a 2000 timeout; an empty result becomes -1, and the Object result
            // is unboxed to int.
            return (int)executor.runInOperationThreadWithResult(obj, 2000L).orElse(-1);
        } catch (Exception e) {
            Logging.e(TAG, "addDataProducerCb crash");
            return -1;
        }
    }

    public int setDataProducerId(String id){
        Logging.i(TAG, "setDataProducerId");
        if (!initialized){
            Logging.e(TAG, "setDataProducerId return cause not init");
            return -1;
        }
        // Any id, including null, is stored; a null id makes sendMsg refuse to send again.
        producerId = id;
        ZalreVelSignal.onMessage(201, id);
        return 0;
    }

    public int deInit() {
        if (!initialized){
            Logging.e(TAG, "deInitZalreVelEngine return cause not init");
            return -1;
        }
        // State is cleared before unInitCapability runs, so the manager counts as uninitialized
        // even when that call fails or throws.
        initialized = false;
        producerId = null;
        try {
            return ZalreVelEngine.unInitCapability();
        } catch (Exception e){
            Logging.e(TAG, "deInitZalreVelEngine error : " + e.getMessage());
            return -1;
        }
    }

    public int init() {
        Logging.v(TAG, "initZalreVelEngine init");
        if (engine == null) {
            // The engine object is created once and reused across later init() calls.
            engine = new ZalreVelEngine();
        }
        int errCode = ZalreVelEngine.initCapability(ZalreVelEngine.ZalreVelProtocolEnum.DataChannel, signalAction);
        // A nonzero engine code is returned unchanged rather than mapped to -1, and the
        // initialized flag keeps its previous value.
        if (errCode != 0) {
            Logging.e(TAG, "ZalreVelEngine.InitCapability failed, errCode:" + errCode);
            return errCode;
        }
        initialized = true;
        return errCode;
    }

    public int removeDataConsumer(){
        Logging.i(TAG, "removeDataConsumer");
        if (!initialized){
            Logging.e(TAG, "removeDataConsumer return cause not init");
            return -1;
        }
        try {
            Logging.i(TAG, "removeDataConsumer");
            return ZalreVelEngine.removeDataConsumer(ZalreVelEngine.ZalreVelProtocolEnum.DataChannel);
        } catch (Exception e){
            Logging.e(TAG, "removeDataConsumer error : " + e.getMessage());
            return -1;
        }
    }

    public int removeDataProducer() {
        Logging.i(TAG, "removeDataProducer");
        if (!initialized){
            Logging.e(TAG, "removeDataProducer return cause not init");
            return -1;
        }
        try {
            // Unlike removeDataConsumer, this engine call takes no protocol argument.
            return ZalreVelEngine.removeDataSender();
        } catch (Exception e){
            Logging.e(TAG, "removeDataProducer error : " + e.getMessage());
            return -1;
        }
    }
}
