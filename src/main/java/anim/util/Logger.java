/*
 * Static facade forwarding info, error and warning calls to a replaceable logger field that
 * defaults to a LogcatLogger. Warnings with or without a throwable go through warnOnce, so a
 * repeated message is logged only once.
 */
package anim.util;

import com.oplus.anim.AnimLogger;

public class Logger {

    public static AnimLogger logger = new LogcatLogger();

    /**
     * 普通日志输出。
     * @param message：日志内容
     */
    public static void logInfo(String message) {
        logger.info(message);
    }

    /**
     * 输出错误日志
     * @param throwable：函数调用栈异常参数
     */
    public static void logError(String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    /**
     * 警告日志输出
     */
    public static void logWarning(String message) {
        logger.warning(message);
    }

    /**
     * 警告日志输出。有函数调用栈异常参数
     * @param message：警告日志内容
     * @param throwable：函数调用栈异常参数
     */
    public static void logWarningWithThrowable(String message, Throwable throwable){
        logger.warnOnce(message, throwable);
    }
}
