/*
 * Unit tests for small helpers: download file names and the storage path from FileUtils, x86
 * detection from the ABI list, OperationResult as a map, and disposables grouped by key in
 * DownloadProgressDiaFrg.
 */
package com.dormenix.game.box.legendary_assistant

import android.os.Environment

import app.result.OperationResult

import com.blankj.utilcode.util.TimeUtils
import com.dormenix.game.box.legendary_assistant.ui.diafrg.DownloadProgressDiaFrg
import com.dormenix.game.box.legendary_assistant.utils.DeviceUtil
import com.dormenix.game.box.legendary_assistant.utils.FileUtils

import io.reactivex.disposables.Disposables

import java.util.Date

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun fileNamesComeFromTheUrl() {
        assertEquals("game.apk", FileUtils.getFileNameFromUrl("http://127.0.0.1/d/game.apk", false))
        val today = TimeUtils.date2String(Date(), "yyyy-MM-dd")
        // With the flag true, the date as yyyy-MM-dd is put before the extension; a name with no
        // extension is kept as it is.
        assertEquals("game_$today.apk", FileUtils.getFileNameFromUrl("http://127.0.0.1/d/game.apk", true))
        assertEquals("game", FileUtils.getFileNameFromUrl("http://dl.example.com/d/game", false))
    }

    @Test
    fun sdPathIsTheAppsExternalDirOnlyWhileStorageIsMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        assertEquals(app.getExternalFilesDir(null).toString(), FileUtils.getSDPath(app))
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        // Any state other than mounted falls back to the system root directory, not to the app's
        // own folder.
        assertEquals(Environment.getRootDirectory().toString(), FileUtils.getSDPath(app))
    }

    @Test
    fun x86EmulatorsAreToldByTheirAbis() {
        assertFalse(DeviceUtil.isX86Emulator())
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a", "x86_64"))
        // One x86_64 entry among the supported ABIs is enough, even when it is listed after an ARM
        // one.
        assertTrue(DeviceUtil.isX86Emulator())
    }

    @Test
    fun operationResultKeepsItsNullFields() {
        // Null values stay in the map under their keys.
        assertEquals(hashMapOf("isSuccess" to false, "filePath" to null, "errorMessage" to "disk full"),
            OperationResult(false, null, "disk full").toMap())
    }

    @Test
    fun disposablesAreDisposedByName() {
        val dialog = DownloadProgressDiaFrg()
        val (first, second, other, unnamed) = List(4) { Disposables.empty() }
        dialog.addDisposables("download", first)
        dialog.addDisposables("download", second)
        dialog.addDisposables("other", other)
        dialog.addDisposables("", unnamed)
        // Removing a key disposes every disposable added under it and leaves other keys alone.
        dialog.removeDisposables("download")
        // Nothing under the empty key is disposed, so unnamed stays live.
        dialog.removeDisposables("")
        assertTrue(first.isDisposed && second.isDisposed)
        assertFalse(other.isDisposed || unnamed.isDisposed)
    }
}
