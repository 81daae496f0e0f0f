package com.belvarex.lamp.mastercontrol.cmd.local.model;

/**
 * The board's answer to the init command: its result code (0 is success) and its version.
 */
public class InitResult {
    private int resultCode;
    private int version;

    public InitResult(int resultCode, int version) {
        this.resultCode = resultCode;
        this.version = version;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getVersion() {
        return version;
    }
}
