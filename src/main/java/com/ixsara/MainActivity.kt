/*
 * Shows a single text field for a pairing code. Pressing Done passes the typed text, which may be
 * empty, to SetupService.start and then closes the activity.
 */
package com.ixsara

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Notification permission is requested at runtime only from API 33 on, and the result is
        // not awaited.
        if (Build.VERSION.SDK_INT >= 33) requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), 0)
        setContentView(EditText(this).apply {
            hint = "Pairing code (blank: enable port 5555 only)"
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { v, _, _ ->
                SetupService.start(this@MainActivity, v.text.toString())
                finish()
                true
            }
        })
    }
}
