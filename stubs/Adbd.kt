/*
 * Stand-in for this phone's adbd and the ADB client protocol that reaches it: a device. Its code is
 * the system property adbd.code; a pairing is kept in a temp file.
 */
package adbd

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket

object Adbd {
    private val paired = File(System.getProperty("java.io.tmpdir"), "adbd-paired")
    private var server: ServerSocket? = null

    fun pair(code: String) {
        if (code != System.getProperty("adbd.code")) throw IOException("wrong pairing code")
        paired.createNewFile()
    }

    fun tcpip(port: Int) {
        if (!paired.exists()) throw IOException("unauthorized: this phone is not paired")
        if (server == null) server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    }
}
