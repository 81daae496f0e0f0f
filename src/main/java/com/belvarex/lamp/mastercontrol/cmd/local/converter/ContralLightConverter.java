/*
 * Builds the two-byte light payload from a map that must hold isOn as a Boolean and brightness as
 * a Number.
 */
package com.belvarex.lamp.mastercontrol.cmd.local.converter;

import com.belvarex.lamp.mastercontrol.cmd.local.IConverter;

import java.util.Map;

/**
 * Light command payload: on (1) or off (0), then the brightness 0-100.
 */
public class ContralLightConverter implements IConverter {
    @Override
    public byte[] convert(int cmd, Map<String, Object> paramMap) {
        boolean isOn = (Boolean) paramMap.get("isOn");
        int brightness = ((Number) paramMap.get("brightness")).intValue();
        // On at brightness 80 gives {0x01, 0x50}.
        return new byte[]{(byte) (isOn ? 1 : 0), (byte) brightness};
    }
}
