// Stand-in for Umeng's Flutter plugin (com.umeng.umeng_common_sdk, served by no registry): keeps the context
// that the Flutter side's Umeng calls would use.
package com.umeng.umeng_common_sdk

import android.content.Context

object UmengCommonSdkPlugin {
    var context: Context? = null
        private set

    fun setContext(context: Context) {
        this.context = context
    }
}
