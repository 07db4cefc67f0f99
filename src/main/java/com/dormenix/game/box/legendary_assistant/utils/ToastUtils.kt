/*
 * Shows short toasts through the application context, so a caller may pass an activity and the
 * toast does not hold on to it.
 */
package com.dormenix.game.box.legendary_assistant.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {

    /**
     * 短时间显示Toast
     * Global Context
     * @param msg 消息
     */
    fun showShort(context:Context, msg: String) {
        Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }
}
