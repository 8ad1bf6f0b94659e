/*
 * Contract for dispatching a Command, with a Function0 callback passed alongside it.
 */
package com.sendbird.android.auth.eventdispatcher;

import app.net.Command;

import kotlin.jvm.functions.Function0;

public interface EventHandler {
    void dispatch(Command command, Function0 callback);
}
