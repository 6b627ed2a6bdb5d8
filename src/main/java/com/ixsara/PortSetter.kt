/*
 * Pairs with adbd when a code is given, asks it to listen on TCP port 5555, then polls loopback
 * until that port accepts a connection.
 */
package com.ixsara

import adbd.Adbd
import android.content.Context
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

object PortSetter {
    fun run(ctx: Context, code: String?, progress: (String) -> Unit) {
        if (code != null) {
            Adbd.pair(code)
            progress("Paired; asking adbd to listen on port 5555…")
        }
        Adbd.tcpip(5555)
        // Makes at most 10 probes and sleeps 500 ms after each failure, so it waits at least 5 s
        // before throwing.
        repeat(10) { if (is5555Open()) return; Thread.sleep(500) }
        throw IOException("port 5555 stayed closed")
    }

    fun is5555Open() = try {
        Socket().use { it.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), 5555), 1000) }
        true
    } catch (e: IOException) {
        false
    }
}
