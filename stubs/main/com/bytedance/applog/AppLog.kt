// Stand-in for the AppLog analytics SDK (com.bytedance.applog, served by no registry), under the names that
// MainActivity calls: it sends nothing and logs what it gets under the tag "AppLog".
package com.bytedance.applog

import android.app.Activity
import android.content.Context
import android.util.Log

object AppLog {
    fun init(context: Context, config: InitConfig) {
        Log.i("AppLog", "init $config")
    }

    fun t(activity: Activity) {
        Log.i("AppLog", "t ${activity.localClassName}")
    }

    fun u(activity: Activity) {
        Log.i("AppLog", "u ${activity.localClassName}")
    }
}

class InitConfig(private val appId: String, private val channel: String) {
    private val settings = LinkedHashMap<String, Any>()

    fun Y(value: Int) { settings["Y"] = value }
    fun W(value: Boolean) { settings["W"] = value }
    fun U(value: Boolean) { settings["U"] = value }
    fun V(value: Boolean) { settings["V"] = value }

    override fun toString() = "InitConfig(appId=$appId, channel=$channel, $settings)"
}

/** The event reporter: a(method, success) reports a register event. */
object b {
    fun a(method: String, success: Boolean) {
        Log.i("AppLog", "register method=$method success=$success")
    }
}
