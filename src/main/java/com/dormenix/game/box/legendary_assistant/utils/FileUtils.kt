/*
 * Helps install downloaded APKs: it builds local file names from a download URL, picks a storage
 * root and launches the package installer. installApk is the entry point. It checks the path and
 * the file. On N and later it either installs through install24, when the app may request
 * installs, or opens the unknown-sources settings screen. Below N it uses installBelow24 with a
 * plain file URI. The release flag makes install24 use a FileProvider content URI instead of a
 * file URI. No state is kept between calls.
 */
package com.dormenix.game.box.legendary_assistant.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.LogUtils
import java.io.File
import java.util.Date

object FileUtils {

    /**
     * On O and later it opens this app's unknown-sources screen with request code 0; no install is
     * started from here.
     */
    private fun showSettingPackageInstall(activity: FragmentActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LogUtils.d("VERSION.SDK_INT < O")
        } else {
            LogUtils.d("SettingPackageInstall", ">= Build.VERSION_CODES.O")
            activity.startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + activity.packageName)
                ), 0
            )
        }
    }

    //android 8.0 需要开启授权
    fun canRequestPackageInstalls(context: Context): Boolean {
        // Below API 26 this returns true without asking the package manager.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()
    }


    fun getFileExtendsNameFromUrl(url: String): String {
        var fileExtendsName = ""
        var index = url.length
        // Finds the last '.' after the last '/', so a dot in a query also counts. For example,
        // "a.apk?v=1.2" gives ".2", and "d/a" gives "".
        for (i in url.indices.reversed()) {
            if (url[i] == '/') break
            if (url[i] == '.') {
                index = i
                break
            }
        }
        fileExtendsName = url.substring(index)

        return fileExtendsName
    }

    fun getFileNameFromUrl(url: String, needDatetime: Boolean): String {
        var fileName = ""
        var index = url.length
        for (i in url.indices.reversed()) {
            if (url[i] == '/') break
            if (url[i] == '.') {
                index = i
                break
            }
        }
        // With no '/', lastIndexOf gives -1 and the name starts at index 0, so "a.apk" gives "a".
        fileName = url.substring(url.lastIndexOf('/') + 1, index)
        val time = TimeUtils.date2String(Date(), "yyyy-MM-dd")
        if (needDatetime) {
            fileName += ("_" + time + getFileExtendsNameFromUrl(url))
        } else {
            fileName += getFileExtendsNameFromUrl(url)
        }
        return fileName
    }


    //得到内置存储根目录或系统的根目录
    fun getSDPath(context: Context): String {
        // With mounted storage it returns the app-specific external files directory on Q and
        // later, and the shared external root before Q; without mounted storage it returns the
        // system root directory.
        var sdDir: File? = null
        //判断sd卡是否存在
        val sdCardExist =
            Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        if (sdCardExist) {
            sdDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context.getExternalFilesDir(null)
            } else {
                Environment.getExternalStorageDirectory()
            }
        } else {
            sdDir = Environment.getRootDirectory()
        }
        return sdDir.toString()
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the installer open a content URI, and the FileProvider
     * authority must match a provider declared as <packageName>.fileProvider. Any exception from
     * building the URI or starting the activity is caught with no action.
     */
    fun install24(context: Context, file: File, isRelease: Boolean) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val apkUri: Uri
            if (isRelease) {
                apkUri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file)
            } else {
                apkUri = Uri.fromFile(file)
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            context.startActivity(intent)
        } catch (e: Exception) {
        }

    }

    //安装应用的流程
    fun installApk(path: String?, activity: FragmentActivity, isRelease: Boolean) {
        // A null path is only logged, and a missing file shows a toast; both return before any
        // install step.
        if (path == null) {
            LogUtils.d("安装包路径不能为空")
            return
        }
        val file = File(path)
        if (!file.exists()) {
            ToastUtils.showShort(activity, "安装包不存在,请重新下载")
            return
        }

        // Install permission is checked only from N on, because canRequestPackageInstalls returns
        // true below O without asking the package manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (canRequestPackageInstalls(activity)) {
                install24(activity, file, isRelease)
            } else {
                showSettingPackageInstall(activity)
            }
        } else {
            installBelow24(activity, file)
        }
    }


    //安装应用
    fun installBelow24(context: Context, file: File?) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        context.startActivity(intent)
    }




}
