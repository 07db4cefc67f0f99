/*
 * Robolectric tests of start-up order: the launcher opens SplashActivity, which after at least 4 s
 * starts MainActivity and finishes; a second splash that is not task root finishes inside
 * onCreate; TestActivity opens MainActivity after 3 s unless destroyed first. Delays are checked
 * against wall-clock time, because waitFor lets real time pass while it advances the main looper.
 */
package com.dormenix.game.box.legendary_assistant

import android.content.Intent
import android.widget.ImageView

import com.dormenix.game.box.legendary_assistant.app.BaseApplication
import com.dormenix.game.box.legendary_assistant.ui.MainActivity
import com.dormenix.game.box.legendary_assistant.ui.SplashActivity
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherStartsTheSplashAndThenTheFlutterHost() {
        assertTrue(app is BaseApplication)
        // The plugin's static context is this application, set during start-up.
        assertSame(app, UmengCommonSdkPlugin.context)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val start = System.currentTimeMillis()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertSame(splash.cltRoot, splash.findViewById(R.id.clt_root))
        assertNotNull(splash.findViewById<ImageView>(R.id.iv_gif))
        // Allows up to 8 s of real time for the delayed start; the next line proves that it took
        // at least 4 s.
        assertTrue(waitFor(8) { shadowOf(app).peekNextStartedActivity() != null })
        assertTrue(System.currentTimeMillis() - start >= 4000)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(waitFor(1) { splash.isFinishing })

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // An unknown method gets error() with code error_code, not notImplemented, which proves
        // the channel handler is registered.
        assertEquals("error:error_code", FlutterSide(main).call("unknownMethod"))
        assertTrue(ShadowLog.getLogsForTag("AppLog").any { it.msg == "u ui.MainActivity" })
    }

    @Test
    fun aSecondSplashOpenedWithAnActionFinishesAtOnce() {
        val copy = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN))
        // Not task root and started with an action: the duplicate-launch case, which is closed in
        // onCreate before any timer.
        shadowOf(copy.get()).setIsTaskRoot(false)
        assertTrue(copy.create().get().isFinishing)
        // A device throws SuperNotCalledException when onCreate leaves this false.
        assertTrue(ReflectionHelpers.getField<Boolean>(copy.get(), "mCalled"))
        assertNull(copy.get().timer)
    }

    @Test
    fun testActivityOpensMainAfterThreeSecondsUnlessClosedFirst() {
        // This instance is destroyed before its 3 s pass, so the one start expected below must
        // come from the second instance.
        val closed = Robolectric.buildActivity(TestActivity::class.java).setup()
        closed.pause().stop().destroy()
        val start = System.currentTimeMillis()
        val open = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        assertTrue(waitFor(8) { shadowOf(app).peekNextStartedActivity() != null })
        assertTrue(System.currentTimeMillis() - start >= 3000)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(waitFor(1) { open.isFinishing })
        // Another second with no further start shows that the destroyed instance's delay did not
        // fire within the wait.
        assertFalse(waitFor(1) { shadowOf(app).peekNextStartedActivity() != null })
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
