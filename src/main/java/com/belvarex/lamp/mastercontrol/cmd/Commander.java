package com.belvarex.lamp.mastercontrol.cmd;

import android.content.Context;

/**
 * Results come back through cmdCallback, since exec returns nothing.
 */
public interface Commander {
    /**
     * 执行命令
     *
     * @param userId      userId
     * @param key         key
     * @param activity    activity
     * @param cmdCallback cmdCallback
     */
    void exec(String userId, String key, Context activity, CmdCallback cmdCallback);
}
