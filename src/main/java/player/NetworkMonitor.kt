/*
 * Follows the device's default network through a ConnectivityManager callback and tells every
 * object in listeners when a network becomes available or is lost. register starts the tracking.
 * unregisterCallback stops it and empties the listener list, so listeners have to be added again
 * after a new register.
 */
package player

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper

class NetworkMonitor(private val context: Context) {
    private var listener: ConnectivityListener? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Listeners are called in insertion order on the main thread.
     */
    val listeners : MutableList<Listener> = mutableListOf()

    interface Listener {
        fun onAvailable2()
        fun onLost2()
    }

    private fun registerCallback(context: Context) {
        val callback = object : ConnectivityManager.NetworkCallback() {

            private val handler = Handler(Looper.getMainLooper())

            override fun onAvailable(network: Network) {
                // ConnectivityManager runs these callbacks off the main thread, so each
                // notification is posted to the main looper before listeners are called.
                handler.post {
                    listeners.forEach { it.onAvailable2() }
                }
            }

            override fun onLost(network: Network) {
                handler.post {
                    listeners.forEach { it.onLost2() }
                }
            }
        }
        // The callback is stored because unregistering needs this exact instance.
        networkCallback = callback
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).also {
            it.registerDefaultNetworkCallback(callback)
        }
    }

    fun unregisterCallback() {
        // Does nothing if register was never called or the monitor was already unregistered.
        networkCallback?.let {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).also { connectivityManager ->
                connectivityManager.unregisterNetworkCallback(it)
            }
            this.listeners.clear()
            this.networkCallback = null
            this.listener = null
        }
    }

    fun register() {
        registerCallback(context)
    }
}
