/*
 * Runs one command and reports its outcome through the given callback.
 */
package com.belvarex.lamp.mastercontrol.cmd;

import android.content.Context;

public interface ICommander {
    void exec(String cmd, String param, Context context, CmdCallback callback);
}
