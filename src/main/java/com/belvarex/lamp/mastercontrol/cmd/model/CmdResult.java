/*
 * A mutable outcome that a commander fills in and its caller reads; message and data start as
 * null, so a reader must allow for either being unset, even on success.
 */
package com.belvarex.lamp.mastercontrol.cmd.model;

import java.util.Map;

/**
 * A commander's outcome. It counts as a success until setSuccess(false) is called.
 */
public class CmdResult {
    private boolean success = true;
    private String message;
    private Map<String, Object> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * The map is stored as given, not copied.
     */
    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
