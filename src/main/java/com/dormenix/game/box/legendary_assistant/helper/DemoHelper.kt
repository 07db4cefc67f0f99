/*
 * Starts the MSA SDK with this object as its callback; the result arrives later in onSupport,
 * which passes on only the OAID, even when VAID or AAID were requested.
 */
package com.dormenix.game.box.legendary_assistant.helper

import android.content.Context

import com.blankj.utilcode.util.LogUtils
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.dormenix.game.box.legendary_assistant.internal.inter.OnOAIDListener

/**
 * 获取OAID：向 OAID (MSA) SDK 请求设备标识，并把 OAID 交给 listener
 */
class DemoHelper(private val listener: OnOAIDListener) : IIdentifierListener {

    fun getDeviceIds(context: Context, isGetOAID: Boolean, isGetVAID: Boolean, isGetAAID: Boolean) {
        val code = MdidSdkHelper.InitSdk(context, false, isGetOAID, isGetVAID, isGetAAID, this)
        // The SDK's return code is only logged, never returned or given to the listener.
        LogUtils.d("InitSdk:$code")
    }

    override fun onSupport(supplier: IdSupplier) {
        listener.OAIDCallback(supplier.getOAID())
    }
}
