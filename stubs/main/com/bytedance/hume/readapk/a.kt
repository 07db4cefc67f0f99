// Stand-in for the attribution SDK's APK channel reader (com.bytedance.hume.readapk, served by no registry).
package com.bytedance.hume.readapk

import android.content.Context

import java.io.IOException
import java.util.zip.ZipFile

object a {
    /** The channel that packaging wrote into the app's APK as its zip comment; null where it has none. */
    fun e(context: Context): String? = try {
        ZipFile(context.packageCodePath).use { it.comment }
    } catch (e: IOException) {
        null
    }
}
