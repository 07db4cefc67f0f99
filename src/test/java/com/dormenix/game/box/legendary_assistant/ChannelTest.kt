/*
 * Robolectric tests for what MainActivity answers on the NativeActivity channel, with FlutterSide
 * as the Dart caller that also records the calls the activity sends back. Each test gets a freshly
 * set-up MainActivity from the field initialisers, and close destroys it unless the test already
 * did. Permissions, packages, storage and settings are set through Robolectric shadows before the
 * call under test.
 */
package com.dormenix.game.box.legendary_assistant

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.widget.TextView

import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SizeUtils
import com.dormenix.game.box.legendary_assistant.constant.Constant
import com.dormenix.game.box.legendary_assistant.data.event.PackageChangeEvent
import com.dormenix.game.box.legendary_assistant.ui.MainActivity
import com.dormenix.game.box.legendary_assistant.ui.diafrg.DownloadProgressDiaFrg

import java.io.File

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The calls that the Flutter side makes on "NativeActivity", and the calls that it gets back. */
@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val main = controller.get()
    private val flutter = FlutterSide(main)

    @After
    fun close() {
        // The package-change test destroys the activity itself, so a second destroy is skipped.
        if (!main.isDestroyed) controller.pause().stop().destroy()
    }

    private fun install(packageName: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
    })

    @Test
    fun markersAnswerWhatTheBuildCarries() {
        // These are the answers this build carries: agent code 0, version 1.0.0 and an empty Umeng
        // key.
        assertEquals("0", flutter.call("getAgentCode"))
        assertEquals("1.0.0", flutter.call("getVersionNum"))
        assertEquals("", flutter.call("getUmengKey"))
        assertEquals("error:error_code", flutter.call("noSuchMethod"))
    }

    @Test
    fun tikTokChannelIsReadFromTheApk() {
        // This build's APK (Robolectric's resources.ap_) carries no channel in its zip comment.
        assertNull(flutter.call("getTikTokChannel"))
    }

    @Test
    fun deviceIdNeedsStorageAndIsKeptInTheIniFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Storage is mounted but permission is not yet granted, so the id is the MD5 of empty text
        // and a toast asks for permission.
        assertEquals(EncryptUtils.encryptMD5ToString(""), flutter.call("getDeviceId"))
        assertEquals("请先授予读写存储权限", ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val id = flutter.call("getDeviceId")
        val file = File(Environment.getExternalStorageDirectory(), "config/yqwb.ini")
        assertTrue(file.readText().isNotBlank())
        // With permission, the id is the MD5 of the ini file's text, which is written on the first
        // call and reused on the next.
        assertEquals(EncryptUtils.encryptMD5ToString(file.readText()), id)
        assertEquals(id, flutter.call("getDeviceId"))
        // A blank file is not kept: the next call writes non-blank contents again.
        file.writeText(" ")
        flutter.call("getDeviceId")
        assertTrue(file.readText().isNotBlank())
    }

    @Test
    fun permissionAnswersWhetherTheUserGranted() {
        // The answer is false with nothing granted, and true once both storage permissions and
        // READ_PHONE_STATE are granted.
        assertEquals(false, flutter.call("getPermission"))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        assertEquals(true, flutter.call("getPermission"))
    }

    @Test
    fun deviceIdsAnswerAsTheDeviceHasThem() {
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")
        assertEquals("a1b2c3d4e5f60789", flutter.call("getANDROIDID"))
        assertEquals("", flutter.call("getIMEI"))
        val oaid = flutter.call("getOAID") as String
        assertTrue(oaid.isNotEmpty())
        // A second MainActivity must answer the same OAID, so the value outlives one activity.
        assertEquals(oaid, FlutterSide(Robolectric.buildActivity(MainActivity::class.java).setup().get()).call("getOAID"))
        assertEquals("android端不存在UDID", flutter.call("getVdNum"))
    }

    @Test
    fun appLogStartsAndReportsTheRegisterEvent() {
        // The register event follows initByteCode, and both appear as messages under the AppLog
        // tag.
        assertEquals(true, flutter.call("initByteCode"))
        assertEquals(true, flutter.call("BDonEventRegister"))
        val logs = ShadowLog.getLogsForTag("AppLog").map { it.msg }
        assertTrue(logs.any { it.startsWith("init InitConfig(appId=YOUR_APPLOG_APP_ID, channel=gamebox flutter") })
        assertTrue("register method=gamebox success=true" in logs)
    }

    @Test
    fun rememberedGameIsStartedAndUninstalled() {
        // isAppInstall remembers the package it was asked about; startGame and unInstallApp then
        // act on that package, which is why startGame takes only an activity name.
        assertEquals(false, flutter.call("isAppInstall", "packageName" to "com.example.game"))
        install("com.example.game")
        assertEquals(true, flutter.call("isAppInstall", "packageName" to "com.example.game"))
        assertEquals(true, flutter.call("startGame", "launcherActivityName" to "com.example.game.Main"))
        val game = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName("com.example.game", "com.example.game.Main"), game.component)
        assertTrue(game.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        flutter.call("unInstallApp")
        val uninstall = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, uninstall.action)
        assertEquals("package:com.example.game", uninstall.dataString)
    }

    @Test
    fun uninstallWithNoGameShowsItsToast() {
        flutter.call("unInstallApp")
        val text = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text
        assertEquals("游戏包信息错误", text.toString())
    }

    @Test
    fun packageChangesOfTheRememberedGameReachTheFlutterSide() {
        // This call makes com.example.game the package whose broadcasts are passed on to the
        // Flutter side.
        flutter.call("isAppInstall", "packageName" to "com.example.game")
        for (action in listOf(Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED)) {
            app.sendBroadcast(Intent(action, Uri.parse("package:com.example.game")))
        }
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")))
        // A condition that never holds runs the main looper for a full second, delivering the
        // broadcasts and the calls to the Flutter side.
        waitFor(1) { false }
        // distinct() keeps the check the same whether each event arrives once or more often; each
        // entry is the method name followed by its argument.
        assertEquals(listOf("listenAppInstall package:com.example.game", "listenAppUpdate package:com.example.game",
            "listenAppUninstall package:com.example.game"), flutter.received.distinct())

        controller.pause().stop().destroy()
        // With the activity destroyed, a bus event for the same package adds nothing, so the
        // activity stops listening on destroy.
        BusUtils.post(Constant.BUS_KEY_PACKAGE_CHANGE, PackageChangeEvent().apply { packageName = "package:com.example.game"; code = 0 })
        assertEquals(3, flutter.received.distinct().size)
    }

    @Test
    fun downloadAnswersSuccessThenInstallsOnceTheSettingsAllowIt() {
        // Byte values wrap: index 300 becomes 300 - 256 = 44, so the body repeats 0..127 then
        // -128..-1.
        val apk = ByteArray(10000) { it.toByte() }
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        // The reply comes after the whole file is saved in the app's external apk folder, named by
        // the URL's last path segment.
        assertEquals("Success", flutter.call("downloadAndInstallApk", "url" to server.url("/files/game.apk").toString()))
        assertArrayEquals(apk, File(main.getExternalFilesDir("apk"), "game.apk").readBytes())

        // The settings screen opens after the reply, so it is polled: unknown-app-sources for this
        // package, with request code 0.
        assertTrue(waitFor(10) { shadowOf(main).peekNextStartedActivityForResult() != null })
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        assertEquals("package:${app.packageName}", settings.intent.dataString)
        assertEquals(0, settings.requestCode)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Allowing installs and then delivering RESULT_OK for that request makes the activity
        // start the installer.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        // This drains every started activity; single fails unless exactly one differs from the
        // settings action.
        val installer = generateSequence { shadowOf(app).nextStartedActivity }.single { it.action != settings.intent.action }
        assertEquals(Intent.ACTION_VIEW, installer.action)
        // The APK is offered through the FileProvider authority packageName.fileProvider under the
        // path apk, with read permission granted to the installer.
        assertEquals("content://${app.packageName}.fileProvider/apk/game.apk", installer.dataString)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        server.enqueue(MockResponse().setResponseCode(404))
        // A 404 is answered with error code download_fail, and no progress dialog remains under
        // its tag.
        assertEquals("error:download_fail", flutter.call("downloadAndInstallApk", "url" to server.url("/files/gone.apk").toString()))
        assertNull(main.supportFragmentManager.findFragmentByTag("下载进度弹窗"))
        server.shutdown()
    }

    @Test
    fun downloadDialogShowsProgressWithABarThatFollowsIt() {
        val dialog = DownloadProgressDiaFrg()
        dialog.show(main.supportFragmentManager, "progress")
        waitFor(1) { dialog.isResumed }
        dialog.setProgress(37)
        waitFor(1) { false }
        assertEquals("37/100", dialog.binding.tvProgress.text.toString())
        // The bar's width is 276 dp times the percent over 100, with integer division: if 276 dp
        // is 828 px, 828 * 37 / 100 = 306.
        assertEquals(SizeUtils.dp2px(276f) * 37 / 100, dialog.binding.vProgress.layoutParams.width)
    }
}
