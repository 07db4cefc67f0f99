/*
 * Gathers device identifiers: the IMEI through TelephonyManager, ANDROID_ID from settings, an ID
 * kept in a config file on external storage, and an x86 ABI check. Methods that need a permission
 * ask through XXPermissions and assign their result inside the grant callback. A denial shows a
 * toast instead. getUniqueDeviceId reads the config file and calls saveUniqueDeviceId, which
 * writes DeviceUtils' ID to the same path, when the file is missing or blank. Exceptions are
 * caught and logged or printed, and the result falls back to "".
 */
package com.dormenix.game.box.legendary_assistant.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.telephony.TelephonyManager
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.io.File

object DeviceUtil {


    /**
     * 读取IMEI
     */
    @SuppressLint("MissingPermission")
    private fun getImei(activity: Activity): String {
        return try {
            val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.deviceId
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     *  获取ANDROID_ID
     */
    fun getAndroidId(activity: Activity): String {
        // Any exception from the settings lookup is logged and "" is returned.
        var androidId = ""

        try {
            androidId = Settings.System.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
        return androidId
    }


    /**
     * 按系统版本获取IMEI
     */
    fun getIMEI(activity: Activity): String {
        // Chooses a path by SDK_INT: below ECLAIR_0_1 it reads directly, M through O_MR1 requests
        // READ_PHONE_STATE first, and Q and later only log.
        var imei = ""
        try {
            val sdkVersion = Build.VERSION.SDK_INT
            if (sdkVersion < Build.VERSION_CODES.ECLAIR_0_1) {
                imei = getImei(activity)
            }
            if (sdkVersion == Build.VERSION_CODES.LOLLIPOP || sdkVersion == Build.VERSION_CODES.LOLLIPOP_MR1) {

            }
            if (sdkVersion in Build.VERSION_CODES.M..Build.VERSION_CODES.O_MR1) {
                val request = XXPermissions.with(activity)
                request.permission(Manifest.permission.READ_PHONE_STATE)
                request.request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        // The IMEI is assigned here, inside the grant callback.
                        imei = getImei(activity)
                    }

                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        ToastUtils.showShort(activity.applicationContext, "请先授予读取设备信息权限")
                    }
                })
            }
            if (sdkVersion in Build.VERSION_CODES.Q..99) {
                LogUtils.d("版本号大于等于10")
            }
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }

        return imei
    }


    /**
     * 获取唯一设备号
     */
    fun getUniqueDeviceId(activity: Activity): String {
        var uniqueDeviceId = ""

        // The file steps below run only in onGranted, after both storage permissions are granted.
        val request = XXPermissions.with(activity)
        request.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        request.request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                try {
                    //1.读取内存卡中文档指定文本数据;
                    if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                        return
                    }
                    LogUtils.d("外置存储正常挂载")
                    // Resolves to <external storage root>/config/yqwb.ini, the same path
                    // saveUniqueDeviceId writes.
                    val projectPath = Environment.getExternalStorageDirectory().toString() + "/config"
                    val file = File(projectPath)
                    val filePath = "$file/yqwb.ini"
                    val uniquePutFile = File(filePath)
                    if (!file.exists()) {
                        // The directory is created first so a later write into it has a parent.
                        file.mkdirs()
                    }
                    if (!uniquePutFile.exists()) {
                        // saveUniqueDeviceId makes its own permission request before it writes the
                        // file.
                        saveUniqueDeviceId(activity)
                    }

                    //读
                    uniqueDeviceId = FileIOUtils.readFile2String(uniquePutFile)
                    // A blank file also leads to a new ID being saved, the same as a missing one.
                    if (uniqueDeviceId.isBlank()) {
                        saveUniqueDeviceId(activity)
                    }

                    LogUtils.d("Path: $filePath Read: $uniqueDeviceId")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                ToastUtils.showShort(activity.applicationContext, "请先授予读写存储权限")
            }
        })


        return uniqueDeviceId
    }

    /**
     * 判断是否为x86模拟器
     */
    fun isX86Emulator():Boolean{
        // True when any supported ABI starts with "x86", which matches both "x86" and "x86_64";
        // the loop keeps going after a match.
        var flag = false
        LogUtils.d(Build.SUPPORTED_ABIS)
        Build.SUPPORTED_ABIS.forEach {
            if (it.startsWith("x86")) {
                flag = true
            }
        }

        LogUtils.d("#######:$flag")
        return flag
    }


    /**
     * 保存设备号
     */
    fun saveUniqueDeviceId(activity: Activity) {
        // The ID is taken before the permission request, so the callback writes the value computed
        // at call time.
        val uniqueDeviceId = DeviceUtils.getUniqueDeviceId()

        val request = XXPermissions.with(activity)
        request.permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        request.request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                try {
                    // Builds the same config path as getUniqueDeviceId and creates the directory
                    // if it is absent.
                    val projectPath = Environment.getExternalStorageDirectory().toString() + "/config"
                    val file = File(projectPath)
                    val filePath = "$file/yqwb.ini"
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    //写
                    FileIOUtils.writeFileFromString(filePath, uniqueDeviceId)
                    LogUtils.d("Path: $filePath Write: $uniqueDeviceId")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                ToastUtils.showShort(activity.applicationContext, "请先授予读写存储权限")
            }
        })
    }


    /**
     * 读取OAID
      */
    fun getOAID(): String {
        return ""
    }
}
