/*
 * Hosts the Flutter UI and serves the "NativeActivity" method channel, through which Dart asks
 * native code to download and install APKs, read channel codes and device identifiers, request
 * permissions, start analytics, and check, launch or uninstall a game. A few fields carry state
 * between calls: installPath links a download to a later install retry in onActivityResult,
 * gamePackageName set by "isAppInstall" is what "startGame", "unInstallApp" and packageChange act
 * on, and oaid is filled asynchronously by OAIDCallback. Package broadcasts registered in onCreate
 * arrive through BusUtils in packageChange and are sent back to Dart, so Dart must call
 * "isAppInstall" first for any of them to be forwarded.
 */
package com.dormenix.game.box.legendary_assistant.ui

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import app.packages.AppLauncher

import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.b
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.umeng.analytics.MobclickAgent
import com.dormenix.game.box.legendary_assistant.constant.Constant
import com.dormenix.game.box.legendary_assistant.data.event.PackageChangeEvent
import com.dormenix.game.box.legendary_assistant.helper.DemoHelper
import com.dormenix.game.box.legendary_assistant.internal.inter.OnDownloadListener
import com.dormenix.game.box.legendary_assistant.internal.inter.OnOAIDListener
import com.dormenix.game.box.legendary_assistant.net.http.RetrofitManager
import com.dormenix.game.box.legendary_assistant.receiver.AppInstallOrUpdateBroadcastReceiver
import com.dormenix.game.box.legendary_assistant.ui.diafrg.DownloadProgressDiaFrg
import com.dormenix.game.box.legendary_assistant.utils.AssetsUtil
import com.dormenix.game.box.legendary_assistant.utils.DeviceUtil
import com.dormenix.game.box.legendary_assistant.utils.FileUtils

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterFragmentActivity(), OnOAIDListener {

    /**
     * Null until configureFlutterEngine runs; packageChange uses safe calls, so bus events that
     * arrive earlier are dropped.
     */
    var channel: MethodChannel? = null
    /**
     * Written by "downloadAndInstallApk" and read again in onActivityResult, so an install retried
     * from the unknown-source setting always targets the most recent download.
     */
    var installPath = "" //安装包路径
    /**
     * Registered in initData from onCreate and unregistered in onDestroy.
     */
    var receiver:AppInstallOrUpdateBroadcastReceiver = AppInstallOrUpdateBroadcastReceiver()
    /**
     * Chooses the download folder and is passed on to FileUtils.installApk.
     */
    var isUpdateSelf = true // 是否是更新自身
    /**
     * Overwritten by every "isAppInstall" call; later calls act on whichever package was checked
     * last, and it stays "" until the first check.
     */
    var gamePackageName = "" //游戏包名
    /**
     * Stays "" until OAIDCallback fires, and forever on x86 emulators where no DemoHelper is
     * created.
     */
    var oaid = "" //设备OAID
    /**
     * Null on x86 emulators because onCreate skips creating it.
     */
    var demoHelper: DemoHelper? = null


    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val flutterMessenger = flutterEngine.dartExecutor.binaryMessenger
        channel = MethodChannel(flutterMessenger, "NativeActivity")
        // Every branch replies through result, either at once or later from download or permission
        // callbacks.
        channel?.setMethodCallHandler { call, result ->
            //flutter 调用原生方法
            when (call.method) {
                "downloadAndInstallApk" -> {
                    // A missing "url" argument becomes "" and is still used to build the file name
                    // and start the download.
                    val url = call.argument<String>("url") ?: ""
                    Log.i("installApk", "正在执行原生方法，传入的参数是：「${url}」")
                    try {
                        //显示下载弹窗
                        val downDialogFrg = DownloadProgressDiaFrg()
                        downDialogFrg.show(supportFragmentManager, "下载进度弹窗")
                        //获取下载路径
                        val rootPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                            if (isUpdateSelf) getExternalFilesDir("apk")?.path?:"" else filesDir?.path?:""
                        } else {
                            filesDir?.path?:""
                        }
                        val fileName = FileUtils.getFileNameFromUrl(url, false)
                        // For example rootPath ".../files/apk" and a fileName of "a.apk" give
                        // ".../files/apk/a.apk"; the value is kept in the field for
                        // onActivityResult.
                        installPath = rootPath + "/" + fileName
                        LogUtils.d("安装路径:$installPath")
                        RetrofitManager.instance.downFile(url, rootPath, fileName, object :
                            OnDownloadListener {
                            override fun onProgress(progress: Int) {
                                // A 0 report is ignored, and 100 closes the dialog before
                                // onSuccess fires.
                                if (progress == 0)return
                                downDialogFrg.setProgress(progress)
                                if (progress == 100) {
                                    downDialogFrg.dismissAllowingStateLoss()
                                }
                            }

                            override fun onSuccess() {
                                // The reply is posted to the UI thread because Flutter channel
                                // replies must be made on the main thread; the install itself
                                // starts directly from the callback.
                                runOnUiThread {
                                    result.success("Success")
                                }
                                FileUtils.installApk(installPath, this@MainActivity, isUpdateSelf)
                            }

                            // Closes the dialog and reports "download_fail" to Dart; no install is
                            // attempted.
                            override fun onFail() {
                                LogUtils.d("下载失败")
                                runOnUiThread {
                                    downDialogFrg.dismissAllowingStateLoss()
                                    result.error("download_fail", "下载失败", null)
                                }
                            }

                        })
                    } catch (e: Throwable) {
                       // Catches only what is thrown synchronously while showing the dialog,
                       // building the path or starting the download; failures during the transfer
                       // come through onFail instead.
                       result.error(e.javaClass.simpleName, e.message, null)
                    }
                }
                "getAgentCode" ->{
                    //读取渠道号
                    result.success(AssetsUtil.readAgentCode(this))
                }
                "getVersionNum" ->{
                    //读取版本号
                    result.success(AssetsUtil.readVersionNum(this))
                }
                "getUmengKey" ->{
                    //读取友盟key
                   result.success(AssetsUtil.readUMengKey(this))
                }
                "getTikTokChannel" ->{
                    //读取抖音渠道号
                    val channel = com.bytedance.hume.readapk.a.e(applicationContext)
                    LogUtils.d(channel)
                    result.success(channel)
                }
                "getDeviceId" -> {
                    //获取设备ID
                    try {
                        val id = DeviceUtil.getUniqueDeviceId(this)
                        // Dart receives the MD5 hex digest of the identifier, never the raw value.
                        result.success(EncryptUtils.encryptMD5ToString(id))
                    } catch (e: Throwable) {
                        result.error(e.javaClass.simpleName, e.message, null)
                    }
                }
                "getPermission" -> {
                    //获取权限
                    val permissionRequest = XXPermissions.with(this)
                    permissionRequest.permission(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                    )
                    // Replies true from onGranted and false from onDenied; the allGranted and
                    // doNotAskAgain flags are not examined.
                    permissionRequest.request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                result.success(true)
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                result.success(false)
                            }

                        })
                }
                "getANDROIDID" -> {
                    //获取ANDROIDID
                    try {
                        val androidId = DeviceUtil.getAndroidId(this)
                        LogUtils.d("ANDROIDID:$androidId")
                        result.success(androidId)
                    } catch (e: Throwable) {
                        result.error(e.javaClass.simpleName, e.message, null)
                    }
                }
                "getIMEI"->{
                    //获取IMEI
                    try {
                        val imei = DeviceUtil.getIMEI(this)
                        LogUtils.d("IMEI:$imei")
                        result.success(imei)
                    } catch (e: Throwable) {
                        result.error(e.javaClass.simpleName, e.message, null)
                    }
                }
                "getOAID" -> {
                    //获取OAID
                    try {
                        LogUtils.d("OAID:$oaid")
                        // Returns the cached value, which is "" if the OAID callback has not yet
                        // arrived.
                        result.success(oaid)
                    } catch (e: Throwable) {
                        result.error(e.javaClass.simpleName, e.message, null)
                    }
                }
                "getVdNum" -> {
                    //获取设备VDID
                   result.success("android端不存在UDID")
                }
                "initByteCode" ->{
                    //初始化 AppLog 统计
                    try {
                        // On x86 emulators the setup is skipped but Dart is still told true.
                        if (!DeviceUtil.isX86Emulator()){
                            initByteCode()
                        }
                        result.success(true)
                    } catch (e: Throwable) {
                        result.success(false)
                        result.error(e.javaClass.simpleName, e.message, null)
                    }
                }
                "BDonEventRegister" ->{
                    //上报注册事件
                    try {
                        // Uses the same emulator guard as "initByteCode"; the reply is true
                        // whether or not the report is sent.
                        if (!DeviceUtil.isX86Emulator()){
                            b.a("gamebox", true)
                        }
                        result.success(true)
                    } catch (e: Throwable) {
                        result.success(false)
                        result.error(e.javaClass.simpleName, e.message, null)
                    }
                }
                "isAppInstall" ->{
                    //检查包是否安装
                    gamePackageName = call.argument<String>("packageName")?:""
                    // The name stored just above is reused by "startGame", "unInstallApp" and
                    // packageChange.
                    val isInstall = AppLauncher.isInstalled(this,gamePackageName)
                    result.success(isInstall)
                }
                "startGame" ->{
                    //启动游戏
                    try {
                        val launcherName = call.argument<String>("launcherActivityName")?:""
                        // The package comes from the last "isAppInstall" call, not from this
                        // call's arguments; only the launcher activity name is read here.
                        AppLauncher.launchApp(this,gamePackageName,launcherName)
                        result.success(true)
                    } catch (e: Throwable) {
                        result.success(false)
                        result.error(e.javaClass.simpleName, e.message, null)
                    }
                }
                "unInstallApp" ->{
                    //卸载游戏
                    if (gamePackageName.isBlank())ToastUtils.showShort("游戏包信息错误")
                    // Builds a "package:<name>" URI for the system uninstall screen; "success"
                    // means the screen was opened, while the real removal reaches Dart later as
                    // "listenAppUninstall".
                    val packageURI = Uri.parse("package:" + gamePackageName)
                    startActivity(Intent(Intent.ACTION_DELETE, packageURI))
                    result.success("success")
                }
                else -> {
                    // Any unrecognised method name gets this generic error.
                    result.error("error_code", "error_message", null)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is handled as the return from the unknown-source install setting, per its
        // log text; RESULT_OK retries the install with the stored installPath, and any exception
        // is only logged.
        if (requestCode == 0) {
            try {
                LogUtils.d("未知源安装设置回调:$data")
                if (resultCode == RESULT_OK) {
                    LogUtils.d("未知源:返回成功")
                    FileUtils.installApk(installPath, this@MainActivity, isUpdateSelf)
                } else {
                    LogUtils.d("未知源:返回失败")
                }
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering on the bus here, before initData registers the receiver, lets packageChange
        // receive the receiver's events.
        BusUtils.register(this)
        //初始化原生OAID
        if (!DeviceUtil.isX86Emulator()){
            // OAID lookup is skipped on x86 emulators, leaving oaid as "".
            demoHelper = DemoHelper(this)
            demoHelper?.getDeviceIds(this, true, false, false)
        }
        initData()
    }

    override fun onDestroy() {
        // The receiver registered in initData is released before the activity is torn down.
        unregisterReceiver(receiver)
        BusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * 初始化 AppLog 统计
     */
    private fun initByteCode(){
        // Runs only when Dart calls "initByteCode" and the device is not an x86 emulator.
        val config = InitConfig("YOUR_APPLOG_APP_ID", "gamebox flutter")
        config.Y(0)
        config.W(true)
        config.U(true)
        config.V(true)
        AppLog.init(this, config)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume so the "MainScreen" page timing for MobclickAgent starts and ends
        // with visibility.
        AppLog.t(this)
        MobclickAgent.onPageEnd("MainScreen")
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        AppLog.u(this)
        MobclickAgent.onPageStart("MainScreen")
        MobclickAgent.onResume(this)
    }

    private fun initData(){
        val intentFilter = IntentFilter()
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of the three actions.
        intentFilter.addDataScheme("package")
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        registerReceiver(receiver,intentFilter)
    }

    override fun OAIDCallback(oaid: String) {
        // May arrive at any time after onCreate; each call overwrites the cached value that
        // "getOAID" returns.
        this.oaid = oaid
    }

    /**
     * 原生端通知flutter端包状态变化（先检查包名，包名相同再通知）
     */
    @BusUtils.Bus(tag = Constant.BUS_KEY_PACKAGE_CHANGE)
    fun packageChange(event: PackageChangeEvent){
        LogUtils.d("code:${event.code} name:${event.packageName}")
        // The receiver's name keeps the "package:" prefix, so the stored name is compared with
        // that prefix added; gamePackageName "com.x.game" matches "package:com.x.game", and all
        // other packages are ignored.
        if (event.packageName != "package:$gamePackageName")return
        // Each code maps to a Dart method, "listenAppInstall", "listenAppUpdate" or
        // "listenAppUninstall", whose argument is the prefixed name; Dart's reply is only logged.
        when (event.code) {
            0 -> //安装
                channel?.invokeMethod("listenAppInstall",event.packageName,object :MethodChannel.Result{
                    override fun success(result: Any?) {
                        LogUtils.d("success:$result")
                    }
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                        LogUtils.d("error: code:$errorCode msg:$errorMessage")
                    }

                    // A Dart side with no handler is silently ignored.
                    override fun notImplemented() {
                    }

                })
            1 ->  //更新
                channel?.invokeMethod("listenAppUpdate",event.packageName,object :MethodChannel.Result{
                    override fun success(result: Any?) {
                        LogUtils.d("success:$result")
                    }
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                        LogUtils.d("error: code:$errorCode msg:$errorMessage")
                    }

                    override fun notImplemented() {
                    }

                })
            2 -> //卸载
                channel?.invokeMethod("listenAppUninstall",event.packageName,object :MethodChannel.Result{
                    override fun success(result: Any?) {
                        LogUtils.d("success:$result")
                    }
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                        LogUtils.d("error: code:$errorCode msg:$errorMessage")
                    }
                    override fun notImplemented() {
                    }

                })
        }
    }
}
