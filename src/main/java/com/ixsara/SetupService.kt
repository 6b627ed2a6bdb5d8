/*
 * Runs a one-shot ADB setup as a foreground service. start() builds the intent, and onStartCommand
 * posts the notification at once, then hands the work to App.worker. A non-blank code means
 * pairing through PortSetter; otherwise port 5555 is enabled if it is closed. Each progress line
 * replaces the same notification, and the final state is shown before the service stops.
 */
package com.ixsara

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder

/**
 * Foreground service that either pairs using a code passed in the start intent or enables
 * ADB on port 5555, shows the result in its notification and always shuts itself down so
 * no idle foreground service lingers.
 */
class SetupService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Comes before any work so the service enters the foreground promptly after
        // startForegroundService.
        startForeground(NOTIF_ID, build("ADB Fast Setup is running…"), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)

        val code = intent?.getStringExtra(EXTRA_CODE)
        // The work sleeps and waits on PortSetter, so it runs off the main thread and this method
        // returns at once.
        App.worker.execute {
            // Always close out ("try, finally"): stop this foreground service so the
            // auto-setup does not keep running after it finished or failed.
            try {
                // A null or blank code skips pairing; if port 5555 is already open,
                // neither branch runs and only the report is shown.
                if (!code.isNullOrBlank()) {
                    // Pair with the code passed in the start intent.
                    PairNotify.cancel(this)
                    update("Pairing with this phone…")
                    try {
                        PortSetter.run(this, code) { update(it) }
                    } catch (e: Exception) {
                        update("Pairing failed: ${e.message}")
                    }
                } else if (!PortSetter.is5555Open()) {
                    // Wait for Wi-Fi, then enable ADB on port 5555.
                    repeat(45) { if (Net.wifiIp(this) == null) Thread.sleep(2000) }
                    // The wait above sleeps only while there is no Wi-Fi IP, so it lasts at most
                    // 45 × 2 s = 90 s and then goes on even without Wi-Fi.
                    update("Enabling ADB on port 5555…")
                    try {
                        PortSetter.run(this, null) { update(it) }
                    } catch (e: Exception) {
                        update("ADB setup: ${e.message}")
                    }
                }
                // Runs after either branch, so the final text reflects the real port state rather
                // than whether PortSetter threw.
                val report = Reporter.report(this)
                update(
                    if (PortSetter.is5555Open())
                        "ADB on ${Net.wifiIp(this) ?: "?"}:5555 — $report"
                    else "ADB not active — $report"
                )
            } finally {
                // Give the notification a moment to be read, then stop.
                Thread.sleep(4000)
                if (stopSelfResult(startId)) stopForeground(STOP_FOREGROUND_REMOVE)
            }
        }
        return START_NOT_STICKY
    }

    private fun update(text: String) {
        // Reusing NOTIF_ID replaces the foreground notification in place.
        getSystemService(NotificationManager::class.java).notify(NOTIF_ID, build(text))
    }

    private fun build(text: String): Notification {
        val nm = getSystemService(NotificationManager::class.java)
        nm.createNotificationChannel(NotificationChannel(CHANNEL, "ADB auto-setup", NotificationManager.IMPORTANCE_LOW))
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        return Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle("ADB Fast Setup")
            .setContentText(text)
            .setStyle(Notification.BigTextStyle().bigText(text))
            .setOngoing(true)
            .setContentIntent(open)
            .build()
    }

    /**
     * The system calls this when the foreground time limit runs out.
     */
    override fun onTimeout(startId: Int) {
        stopSelf()
    }

    companion object {
        private const val CHANNEL = "autosetup"
        private const val NOTIF_ID = 5556
        const val EXTRA_CODE = "code"

        fun start(ctx: Context, code: String? = null) {
            val i = Intent(ctx, SetupService::class.java)
            // With no code the extra is absent, so onStartCommand reads null and skips pairing.
            code?.let { i.putExtra(EXTRA_CODE, it) }
            ctx.startForegroundService(i)
        }
    }
}
