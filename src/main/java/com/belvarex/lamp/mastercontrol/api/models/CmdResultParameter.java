/*
 * Filled through setters only and never read here; the Gson converter that ServiceUtil installs
 * writes these fields into the request body under their own names.
 */
package com.belvarex.lamp.mastercontrol.api.models;

import java.util.Map;

/**
 * Request body for ApiService.cmdResult: a command's outcome.
 */
public class CmdResultParameter {
    boolean success;
    String message;
    Map<String, Object> data;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
