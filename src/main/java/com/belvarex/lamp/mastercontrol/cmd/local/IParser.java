/*
 * Turns a validated received frame into a result object for its code.
 */
package com.belvarex.lamp.mastercontrol.cmd.local;

public interface IParser {
    Object parser(int code, byte[] data);
}
