/*
 * Resolves host names for OkHttp, first with a default resolver and then, when enabled, with a
 * DNS-over-HTTPS resolver once the default reports an unknown host. Each lookup records its
 * outcome in lastResult, which callers can read afterwards.
 */
package com.sendbird.android.auth.network

import app.authlog.AuthLogger2
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

internal class FallbackDns(
    private val useFallback: Boolean,
    private val defaultDns: Dns = Dns.SYSTEM,
    private val bootstrapClient: OkHttpClient = OkHttpClient.Builder().build(),
    private val fallbackDns: Dns = DnsOverHttps.Builder().client(bootstrapClient)
        .url("https://dns.google/dns-query".toHttpUrl())
        .bootstrapDnsHosts(
            InetAddress.getByName("8.8.4.4"),
            InetAddress.getByName("8.8.8.8"),
        )
        .build()
) : Dns {
    /**
     * Holds only the outcome of the latest lookup; a copy starts again at NEVER_TRIED.
     */
    var lastResult: DnsLookUpResult = DnsLookUpResult.NEVER_TRIED
        private set

    fun copy(): FallbackDns {
        // The fallback resolver is not passed on, so the copy builds a new DNS-over-HTTPS resolver
        // on a client derived from the bootstrap client's builder.
        return FallbackDns(useFallback, defaultDns, bootstrapClient.newBuilder().build())
    }

    override fun lookup(hostname: String): List<InetAddress> {
        return try {
            defaultDns.lookup(hostname).also {
                lastResult = DnsLookUpResult.SUCCEEDED_WITH_DEFAULT_DNS
            }
        } catch (e: UnknownHostException) {
            // Without fallback the UnknownHostException reaches the caller, because an exception
            // thrown inside a catch block is not caught by the sibling Throwable handler below.
            if (!useFallback) {
                lastResult = DnsLookUpResult.FAILED_AFTER_DEFAULT_DNS
                throw e
            }

            AuthLogger2.w("Failed to resolve $hostname using default DNS. Trying fallback DNS.")
            try {
                fallbackDns.lookup(hostname).also {
                    lastResult = DnsLookUpResult.SUCCEEDED_WITH_FALLBACK_DNS
                }
            } catch (e: UnknownHostException) {
                AuthLogger2.w("Failed to resolve $hostname using fallback DNS.")
                lastResult = DnsLookUpResult.FAILED_AFTER_FALLBACK_DNS
                throw e
            } catch (t: Throwable) {
                AuthLogger2.e("Failed to DNS fallback lookup $hostname$t")
                lastResult = DnsLookUpResult.FAILED_AFTER_FALLBACK_DNS
                emptyList()
            }
        } catch (t: Throwable) {
            AuthLogger2.e("Failed to DNS lookup $hostname$t")
            lastResult = DnsLookUpResult.FAILED_AFTER_DEFAULT_DNS
            emptyList()
        }
    }
}
