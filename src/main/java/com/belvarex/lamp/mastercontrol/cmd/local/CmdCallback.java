/*
 * Delivers a local command's result: a parsed entity or an error.
 */
package com.belvarex.lamp.mastercontrol.cmd.local;

public interface CmdCallback<T> {
    void onSuccess(T entity);
    void onFailure(Throwable error);
}
