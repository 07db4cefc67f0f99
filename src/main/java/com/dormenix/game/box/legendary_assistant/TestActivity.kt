/*
 * Shows a layout for three seconds, then opens MainActivity and closes itself. onCreate starts a
 * Timer whose task does this, and onDestroy cancels it so a destroyed activity does not launch
 * MainActivity.
 */
package com.dormenix.game.box.legendary_assistant

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.dormenix.game.box.legendary_assistant.ui.MainActivity

import java.util.Timer
import java.util.TimerTask

class TestActivity : Activity() {
    var timer: Timer? = null

    private fun countDown() {
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread, not the main thread.
                startActivity(Intent(this@TestActivity, MainActivity::class.java))
                finish()
            }
        }, 3000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.difrg_download)

        countDown()
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }
}
