// Stand-in for the app's host: Android's launcher, the device, the user and the Flutter side, which nobody plays
// under Robolectric. stubs/start runs it with steps as arguments (see the README) and it prints what happens.
package host

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.widget.TextView

import com.dormenix.game.box.legendary_assistant.net.http.CustomResponseBodyObserver
import com.dormenix.game.box.legendary_assistant.net.http.RetrofitManager

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.time.Duration
import java.util.UUID

import okhttp3.ResponseBody

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    private val app = RuntimeEnvironment.getApplication()
    private var top: Activity? = null
    private var main: FlutterFragmentActivity? = null
    private var channel: MethodChannel? = null
    private var lastForOtherApp: Intent? = null
    private var toasts = 0
    private var logs = 0
    private var apiReady = false
    private var clock = System.currentTimeMillis()

    @Test
    fun start() {
        println("application ${app.javaClass.name} started")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // On a real device the system sets ANDROID_ID; here each run writes a random 16-hex-digit
        // value under that key in both Settings.Secure and Settings.System.
        val androidId = UUID.randomUUID().toString().replace("-", "").substring(0, 16)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val words = System.getProperty("steps", "").split(" ").filter { it.isNotBlank() }
        var i = 0
        fun next() = words[i++]
        fun fields() = LinkedHashMap<String, Any>().apply {
            while (i < words.size && '=' in words[i]) next().let { put(it.substringBefore('='), it.substringAfter('=')) }
        }
        while (i < words.size) {
            when (val step = next()) {
                "shot" -> shot(File(next()))
                "grant" -> grant()
                "allow" -> allow()
                "install", "update", "remove" -> packageEvent(step, next())
                "api" -> api(next(), fields())
                "upload" -> upload(next(), next(), next())
                else -> call(step, fields())
            }
        }
        pump()
    }

    /**
     * Moves the main thread's clock on as the real time passed and runs what is due, then starts what the app
     * asked for and prints toasts and logs.
     */
    private fun pump() {
        val now = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock))
        clock = now
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component?.packageName == app.packageName) {
                launch(intent)
            } else {
                lastForOtherApp = intent
                println("started for another app: action=${intent.action} data=${intent.dataString} " +
                    "type=${intent.type} component=${intent.component?.flattenToShortString()}")
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            val toast = ShadowToast.getLatestToast()
            println("toast: ${ShadowToast.getTextOfLatestToast() ?: toast.view?.findViewById<TextView>(android.R.id.message)?.text}")
        }
        val appLog = ShadowLog.getLogsForTag("AppLog")
        appLog.drop(logs).forEach { println("AppLog: ${it.msg}") }
        logs = appLog.size
    }

    /** Pumps until [done] or the seconds run out, as the timers and downloads run on their own threads. */
    private fun waitFor(seconds: Int, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        pump()
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            pump()
        }
    }

    private fun launch(intent: Intent) {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        println("activity ${activity.javaClass.simpleName} started")
        top = activity
        if (activity is FlutterFragmentActivity) {
            main = activity
            channel = MethodChannel(activity.flutterEngine!!.dartExecutor.binaryMessenger.peer, "NativeActivity").apply {
                setMethodCallHandler { call, result ->
                    println("flutter side got ${call.method}(${call.arguments})")
                    result.success(null)
                }
            }
        }
    }

    private fun call(method: String, args: Map<String, Any>) {
        waitFor(10) { channel != null }
        var reply: String? = null
        channel!!.invokeMethod(method, args.ifEmpty { null }, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "$result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error $errorCode: $errorMessage"
            }
            override fun notImplemented() { reply = "not implemented" }
        })
        waitFor(30) { reply != null }
        println("$method -> ${reply ?: "no reply"}")
    }

    /** Draws the window on top once the two seconds that the splash takes to fade in have passed. */
    private fun shot(file: File) {
        waitFor(2) { false }
        val view = top!!.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("shot of ${top!!.javaClass.simpleName} saved to ${file.absolutePath}")
    }

    private fun grant() {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
        println("granted ${info.requestedPermissions!!.joinToString()}")
    }

    /** Answers the settings screen that the app opened for a result, as a user who allows installs. */
    private fun allow() {
        waitFor(30) { lastForOtherApp?.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES }
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(main).receiveResult(lastForOtherApp, Activity.RESULT_OK, null)
        println("allowed installs and answered RESULT_OK")
        pump()
    }

    private fun packageEvent(step: String, packageName: String) {
        val action = when (step) {
            "install" -> Intent.ACTION_PACKAGE_ADDED
            "update" -> Intent.ACTION_PACKAGE_REPLACED
            else -> Intent.ACTION_PACKAGE_REMOVED
        }
        if (step == "remove") {
            shadowOf(app.packageManager).removePackage(packageName)
        } else {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                this.packageName = packageName
                applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
            })
        }
        println("$step $packageName")
        app.sendBroadcast(Intent(action, Uri.parse("package:$packageName")))
        pump()
    }

    /** Calls one of RetrofitManager's public calls as the native code that they are made for. */
    private fun api(method: String, fields: Map<String, Any>) {
        if (!apiReady) RetrofitManager.instance.init().also { apiReady = true }
        var done = false
        val observer = object : CustomResponseBodyObserver<ResponseBody>() {
            override fun SpecificHandle(t: String) { println("$method -> $t"); done = true }
            override fun HandleException(code: Int, message: String) {
                println("$method -> HandleException $code: $message"); done = true
            }
            override fun onError(e: Throwable) { println("$method -> onError $e"); done = true }
        }
        RetrofitManager::class.java.getMethod(method, CustomResponseBodyObserver::class.java, HashMap::class.java)
            .invoke(RetrofitManager.instance, observer, HashMap(fields))
        waitFor(30) { done }
    }

    private fun upload(url: String, file: String, type: String) {
        RetrofitManager.instance.uploadSingleFile(url, file, type)!!.execute().use {
            println("upload -> ${it.code} ${it.body?.string()}")
        }
    }
}
