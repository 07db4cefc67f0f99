/*
 * Sets up process-wide services when the app starts. It loads a native library except on x86
 * emulators and pre-initialises Umeng analytics with a key and agent code from AssetsUtil. It then
 * registers MainActivity's package-change handler with BusUtils by reflection, so the handler is
 * known before any event is posted.
 */
package com.dormenix.game.box.legendary_assistant.app

import android.app.Application

import com.blankj.utilcode.util.BusUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin
import com.dormenix.game.box.legendary_assistant.constant.Constant
import com.dormenix.game.box.legendary_assistant.data.event.PackageChangeEvent
import com.dormenix.game.box.legendary_assistant.ui.MainActivity
import com.dormenix.game.box.legendary_assistant.utils.AssetsUtil
import com.dormenix.game.box.legendary_assistant.utils.DeviceUtil

class BaseApplication : Application() {

    private fun initUmeng() {
        AssetsUtil.apply {
            // The channel is the prefix plus the agent code; for example, agent code 12 gives
            // examplebox-12.
            UMConfigure.preInit(
                this@BaseApplication,
                readUMengKey(this@BaseApplication),
                "examplebox-${readAgentCode(this@BaseApplication)}"
            )
        }
        UMConfigure.setLogEnabled(false)
        UMConfigure.setProcessEvent(true)
        UmengCommonSdkPlugin.setContext(this)
        // In MANUAL mode, page views are recorded only where the code reports them explicitly.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
    }

    override fun onCreate() {
        super.onCreate()
        // The library is loaded only when DeviceUtil does not report an x86 emulator.
        if (!DeviceUtil.isX86Emulator()) {
            System.loadLibrary("msaoaidsec")
        }
        initUmeng()
        // BusUtils delivers only to the @Bus methods that its Gradle plugin registers at build time; register
        // MainActivity.packageChange as that plugin would, before MainActivity registers on the bus.
        val string = String::class.java
        // The lookup names the exact parameter types, so a different signature makes
        // getDeclaredMethod throw NoSuchMethodException and onCreate fail.
        BusUtils::class.java.getDeclaredMethod("registerBus4Test", string, string, string, string, string,
            Boolean::class.java, string, Int::class.java).run {
            isAccessible = true
            // The arguments are the bus tag, the target class and method, and the event
            // parameter's type and name. They are followed by non-sticky delivery, the POSTING
            // thread mode (delivery on the posting thread) and priority 0.
            invoke(null, Constant.BUS_KEY_PACKAGE_CHANGE, MainActivity::class.java.name, "packageChange",
                PackageChangeEvent::class.java.name, "event", false, "POSTING", 0)
        }
    }
}
