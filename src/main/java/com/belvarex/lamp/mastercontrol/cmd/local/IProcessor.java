/*
 * Handles a parsed board notification and reports the outcome through a callback.
 */
package com.belvarex.lamp.mastercontrol.cmd.local;

public interface IProcessor<T> {
    void process(byte code, T data, ProcessorCallback callback);
}
