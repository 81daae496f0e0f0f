/*
 * Carries a commander's CmdResult back to the dispatcher that started it.
 */
package com.belvarex.lamp.mastercontrol.cmd;

import com.belvarex.lamp.mastercontrol.cmd.model.CmdResult;

public interface CmdCallback {
    void onResult(CmdResult result);
}
