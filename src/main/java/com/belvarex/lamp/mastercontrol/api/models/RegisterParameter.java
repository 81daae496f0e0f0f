/*
 * Request body for device registration, carrying one model string.
 */
package com.belvarex.lamp.mastercontrol.api.models;

public class RegisterParameter {
    String model;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
