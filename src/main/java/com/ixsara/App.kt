/*
 * Shares one app-wide single-thread executor, so submitted jobs run strictly in order.
 */
package com.ixsara

import android.app.Application
import java.util.concurrent.Executors

class App : Application() {
    companion object {
        val worker = Executors.newSingleThreadExecutor()
    }
}
