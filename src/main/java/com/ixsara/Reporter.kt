/*
 * Builds a one-line summary of the adb_enabled and adb_wifi_enabled global settings, where only
 * the value 1 reads as on.
 */
package com.ixsara

import android.content.Context
import android.provider.Settings

object Reporter {
    fun report(ctx: Context): String {
        fun state(key: String) = if (Settings.Global.getInt(ctx.contentResolver, key, 0) == 1) "on" else "off"
        return "USB debugging ${state("adb_enabled")}, wireless debugging ${state("adb_wifi_enabled")}"
    }
}
