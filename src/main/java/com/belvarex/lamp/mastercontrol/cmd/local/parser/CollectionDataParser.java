package com.belvarex.lamp.mastercontrol.cmd.local.parser;

import com.belvarex.lamp.mastercontrol.cmd.local.IParser;

import java.util.Arrays;

/**
 * The collected data payload, as it comes.
 */
public class CollectionDataParser implements IParser {
    @Override
    public Object parser(int code, byte[] data) {
        return Arrays.copyOfRange(data, 5, data.length - 4);
    }
}
