/*
 * Turns a command code and parameter map into payload bytes for framing.
 */
package com.belvarex.lamp.mastercontrol.cmd.local;

import java.util.Map;

public interface IConverter {
    byte[] convert(int cmd, Map<String, Object> paramMap);
}
