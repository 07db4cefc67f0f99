/*
 * Turns system package added, replaced and removed broadcasts into a PackageChangeEvent and posts
 * it on the BusUtils bus under Constant.BUS_KEY_PACKAGE_CHANGE, where MainActivity.packageChange
 * picks it up.
 */
package com.dormenix.game.box.legendary_assistant.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.BusUtils
import com.dormenix.game.box.legendary_assistant.constant.Constant
import com.dormenix.game.box.legendary_assistant.data.event.PackageChangeEvent

class AppInstallOrUpdateBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            val event = PackageChangeEvent()
            event.packageName = intent.dataString ?: ""
            // Codes 0, 1 and 2 are exactly what packageChange switches on; any other action leaves
            // code as the event's default.
            when (intent.action) {
                Intent.ACTION_PACKAGE_ADDED -> event.code = 0
                Intent.ACTION_PACKAGE_REPLACED -> event.code = 1
                Intent.ACTION_PACKAGE_REMOVED -> event.code = 2
            }
            BusUtils.post(Constant.BUS_KEY_PACKAGE_CHANGE, event)
        }
    }
}
