/*
 * Shows a full-screen splash with an animated GIF and a two-second fade-in, then after four
 * seconds opens MainActivity and finishes itself. The Timer is cancelled in onDestroy, so leaving
 * the splash early stops MainActivity from being started.
 */
package com.dormenix.game.box.legendary_assistant.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.dormenix.game.box.legendary_assistant.R

import java.util.Timer
import java.util.TimerTask

@SuppressLint("CustomSplashScreen")
class SplashActivity:Activity() {
    var timer: Timer? = null
    lateinit var cltRoot:ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is not the task root and was started with an action, such as a
        // launcher tap while the app is already running, it finishes at once so the existing task
        // resumes without a second splash.
        if (!isTaskRoot && intent.action != null) {
            finish()
            return
        }
        ImmersionBar.with(this).run{
            transparentStatusBar()
            fullScreen(true)
            hideBar(BarHide.FLAG_HIDE_BAR)
            init()
        }
        setContentView(R.layout.activity_splash)
        countDown()
    }

    override fun onDestroy() {
        // Cancelling here drops the pending task, so a destroyed splash never starts MainActivity.
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    /**
     * 倒计时
     */
    private fun countDown(){
        timer = Timer()
        cltRoot = findViewById(R.id.clt_root)
        val ivGif: ImageView = findViewById(R.id.iv_gif)
        Glide.with(this).asGif().load(R.drawable.launcher).into(ivGif)
        val animator = ObjectAnimator.ofFloat(cltRoot,"alpha",0.2f,1f)
        animator.duration = 2000L
        animator.start()
        timer?.schedule(object : TimerTask() {
            // Runs on the Timer's background thread after 4000 ms; the fade has already finished
            // at 2000 ms.
            override fun run() {
                startActivity(Intent(this@SplashActivity,MainActivity::class.java))
                finish()
            }
        },4000L)
    }
}
