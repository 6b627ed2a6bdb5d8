/*
 * Returns the current Wi-Fi IPv4 address as dotted text, or null when WifiManager reports 0.
 */
package com.ixsara

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter

object Net {
    fun wifiIp(ctx: Context): String? =
        ctx.getSystemService(WifiManager::class.java).connectionInfo.ipAddress
            .takeIf { it != 0 }?.let(Formatter::formatIpAddress)
}
