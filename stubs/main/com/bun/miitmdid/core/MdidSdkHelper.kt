// Stand-in for the OAID (MSA) SDK (com.bun.miitmdid, served by no registry), a device service: the device's
// advertising id is one random id, made on the first call and stored, that each call hands to the listener.
package com.bun.miitmdid.core

import android.content.Context

import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

import java.util.UUID

object MdidSdkHelper {
    /** Answers 0 once the listener has the ids; an id that was not asked for is "". */
    fun InitSdk(context: Context, isSDKLogOn: Boolean, isGetOAID: Boolean, isGetVAID: Boolean, isGetAAID: Boolean,
                listener: IIdentifierListener): Int {
        val store = context.getSharedPreferences("msa_oaid", Context.MODE_PRIVATE)
        // The real SDK reads the OAID from the device maker's system service, where it is shared
        // by apps; here each app stores its own random id.
        val oaid = store.getString("oaid", null)
            ?: UUID.randomUUID().toString().also { store.edit().putString("oaid", it).apply() }
        listener.onSupport(object : IdSupplier {
            override fun getOAID() = if (isGetOAID) oaid else ""
        })
        return 0
    }
}
