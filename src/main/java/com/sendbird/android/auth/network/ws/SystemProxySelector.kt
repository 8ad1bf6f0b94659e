/*
 * Wraps whichever ProxySelector is the JVM default at the moment of each call, so later changes to
 * it take effect; with no default, or when its select throws, connections go direct.
 */
package com.sendbird.android.auth.network.ws

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

internal class SystemProxySelector : ProxySelector() {
    override fun connectFailed(uri: URI?, address: SocketAddress?, e: IOException?) {
        ProxySelector.getDefault()?.connectFailed(uri, address, e)
    }

    override fun select(uri: URI?): MutableList<Proxy> {
        return try {
            ProxySelector.getDefault()?.select(uri) ?: mutableListOf(Proxy.NO_PROXY)
        } catch (e: Exception) {
            mutableListOf(Proxy.NO_PROXY)
        }
    }
}
