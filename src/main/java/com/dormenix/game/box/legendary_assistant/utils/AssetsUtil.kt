/*
 * Reads build settings stored as file names in the assets root. Each method lists that root, takes
 * the first name with its own prefix and returns the rest of the name. It returns "" when no name
 * matches or the list is null. The three methods repeat the same scan with different prefixes and
 * share no state.
 */
package com.dormenix.game.box.legendary_assistant.utils

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import java.io.IOException

object AssetsUtil {

    /**
     * 读取推广渠道
     */
    fun readAgentCode(context: Context): String {
        // An empty path lists the top level of assets; the first match in the listing's order
        // wins.
        val list = context.resources.assets.list("")
        var agentCode = ""
        if (list != null) {
            for (name in list) {
                if (name.startsWith("AgentCode_")) {
                    // replace removes every occurrence of the prefix, so "AgentCode_abc" gives
                    // "abc".
                    agentCode = name.replace("AgentCode_", "")
                    LogUtils.i(agentCode)
                    break
                } else {
                    // Names without the prefix are only logged, then the scan continues.
                    LogUtils.d(name)
                }
            }
        }

        return agentCode
    }

    /**
     * 读取友盟key
     */
    fun readUMengKey(context: Context): String {
        val list = context.resources.assets.list("")
        var uMengKey = ""
        if (list != null) {
            for (name in list) {
                if (name.startsWith("UMeng_Key_")) {
                    uMengKey = name.replace("UMeng_Key_", "")
                    LogUtils.i(uMengKey)
                    break
                }
            }
        }
        return uMengKey
    }

    /**
     * 版本号
     */
    @Throws(IOException::class)
    fun readVersionNum(context: Context): String {
        val list = context.resources.assets.list("")
        var versionNum = ""
        if (list != null) {
            for (name in list) {
                if (name.startsWith("VersionNum_")) {
                    versionNum = name.replace("VersionNum_", "")
                    LogUtils.i(versionNum)
                    break
                }
            }
        }
        return versionNum
    }
}
