// Stand-in for the device vendor's compat library exception
// com.oplus.compat.utils.util.UnSupportedApiVersionException: thrown when a call is not available on
// this OS version.
package com.oplus.compat.utils.util;

public class UnSupportedApiVersionException extends Exception {

    public UnSupportedApiVersionException(String message) {
        super(message);
    }
}
