// Stand-in for connectivity_plus's ConnectivityBroadcastReceiver: it sends the device's connection
// types, read from ConnectivityManager, to its event sink.
package dev.fluttercommunity.plus.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import io.flutter.plugin.common.EventChannel

class ConnectivityBroadcastReceiver(private val context: Context, var events: EventChannel.EventSink?) {

    private fun connectivityTypes(): List<String> {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return listOf("none")
        val types = listOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "mobile",
            NetworkCapabilities.TRANSPORT_ETHERNET to "ethernet",
            NetworkCapabilities.TRANSPORT_VPN to "vpn",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "bluetooth"
        ).filter { capabilities.hasTransport(it.first) }.map { it.second }
        return types.ifEmpty { listOf("other") }
    }

    companion object {
        /** Sends the current connectivity. */
        @JvmStatic
        fun sendEvent(receiver: ConnectivityBroadcastReceiver) {
            // This stub calls the sink at once on the caller's thread, unlike connectivity_plus,
            // which posts the send to a main-thread handler.
            receiver.events?.success(receiver.connectivityTypes())
        }

        /** Sends the given connectivity. */
        @JvmStatic
        fun sendEvent(receiver: ConnectivityBroadcastReceiver, types: List<*>) {
            receiver.events?.success(types)
        }
    }
}
