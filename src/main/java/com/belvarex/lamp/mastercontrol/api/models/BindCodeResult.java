package com.belvarex.lamp.mastercontrol.api.models;

/**
 * Answer of ApiService.bindCode: the code the owner enters to bind this lamp.
 */
public class BindCodeResult {
    String code;

    public String getCode() {
        return code;
    }
}
