/*
 * Checks whether a package is installed by asking PackageManager for its info, and starts a named
 * activity of another package. The two calls are independent, so callers check installation first
 * because startActivity throws when the component cannot be found.
 */
package app.packages

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.blankj.utilcode.util.LogUtils

object AppLauncher {

    /**
     * 检查应用是否已安装
     * @param context 上下文
     * @param packageName 应用包名
     * @return 应用是否已安装
     */
    fun isInstalled(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        return try {
            // The returned info is discarded; only whether the lookup throws NameNotFoundException
            // decides the result.
            packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS)
            LogUtils.d("应用已安装")
            true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 启动应用
     * @param context 上下文
     * @param packageName 应用包名
     * @param launcherActivity 应用启动 Activity
     */
    fun launchApp(context: Context, packageName: String, launcherActivity: String) {
        val launchIntent = Intent().apply {
            component = ComponentName(packageName, launcherActivity)
            // NEW_TASK is required when the context is not an Activity, such as the application
            // context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(launchIntent)
    }
}
