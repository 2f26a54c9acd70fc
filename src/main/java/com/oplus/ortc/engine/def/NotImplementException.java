package com.oplus.ortc.engine.def;

/**
 * Thrown by engine calls this engine does not implement.
 */
public class NotImplementException extends RuntimeException {
    public NotImplementException() {
        super("not implemented");
    }
}
