package com.belvarex.lamp.mastercontrol.api.models;

import java.util.Map;

/**
 * The server's answer to an operation: whether it succeeded, a message and optional string data.
 */
public class OperationResult {
    boolean success;
    String message;
    Map<String, String> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getData() {
        return data;
    }
}
