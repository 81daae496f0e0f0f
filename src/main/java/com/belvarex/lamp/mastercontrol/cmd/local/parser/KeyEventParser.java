package com.belvarex.lamp.mastercontrol.cmd.local.parser;

import com.belvarex.lamp.mastercontrol.cmd.local.IParser;

/**
 * Key notification payload of one byte: the key that was pressed.
 */
public class KeyEventParser implements IParser {
    @Override
    public Object parser(int code, byte[] data) {
        return (int) data[5];
    }
}
