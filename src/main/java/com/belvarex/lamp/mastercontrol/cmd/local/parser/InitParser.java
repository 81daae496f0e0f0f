package com.belvarex.lamp.mastercontrol.cmd.local.parser;

import com.belvarex.lamp.mastercontrol.cmd.local.IParser;
import com.belvarex.lamp.mastercontrol.cmd.local.model.InitResult;

/**
 * Init reply payload: result code, then the board's version (unsigned).
 */
public class InitParser implements IParser {
    @Override
    public Object parser(int code, byte[] data) {
        return new InitResult(data[5], data[6] & 0xFF);
    }
}
