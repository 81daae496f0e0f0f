/*
 * Carries a processor's result code and response fields back for the reply.
 */
package com.belvarex.lamp.mastercontrol.cmd.local;

import java.util.Map;

public interface ProcessorCallback {
    void onProcessed(int resultCode, Map<String, Object> data);
}
