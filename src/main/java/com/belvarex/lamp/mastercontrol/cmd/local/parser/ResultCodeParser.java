package com.belvarex.lamp.mastercontrol.cmd.local.parser;

import com.belvarex.lamp.mastercontrol.cmd.local.IParser;

/**
 * Reply payload of one byte: the board's result code (a CmdCodes RESULT_*).
 */
public class ResultCodeParser implements IParser {
    @Override
    public Object parser(int code, byte[] data) {
        return (int) data[5];
    }
}
