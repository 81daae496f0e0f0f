package com.belvarex.lamp.mastercontrol.api.models;

/**
 * One entry of ApiService.bindInfo; the device counts as bound while the list is not empty.
 */
public class BindResult {
}
