/*
 * Dismisses notification id 5557 through NotificationManager and touches nothing else.
 */
package com.ixsara

import android.app.NotificationManager
import android.content.Context

object PairNotify {
    fun cancel(ctx: Context) = ctx.getSystemService(NotificationManager::class.java).cancel(5557) // the pairing-code request
}
