package com.belvarex.lamp.mastercontrol.cmd.local.converter;

import com.belvarex.lamp.mastercontrol.cmd.local.IConverter;

import java.util.Map;

/**
 * For commands without parameters: no payload. A reply to a board notification carries only its
 * result code, "value", as one byte.
 */
public class EmptyConverter implements IConverter {
    @Override
    public byte[] convert(int cmd, Map<String, Object> paramMap) {
        if (paramMap == null || !paramMap.containsKey("value")) {
            return new byte[0];
        }
        return new byte[]{((Number) paramMap.get("value")).byteValue()};
    }
}
