/*
 * Holds one static m_2 instance shared by the classes in this package.
 */
package com.sendbird.android.auth.network.commands.ws;

import com.google.gson.m_2;

public abstract class CommandJson {
    static final m_2 gson = new m_2();
}
