package com.belvarex.lamp.mastercontrol.cmd.local.parser;

import com.belvarex.lamp.mastercontrol.cmd.local.IParser;

import java.util.Arrays;

/**
 * The board's status payload, as it comes.
 */
public class QueryStatusParser implements IParser {
    @Override
    public Object parser(int code, byte[] data) {
        return Arrays.copyOfRange(data, 5, data.length - 4);
    }
}
