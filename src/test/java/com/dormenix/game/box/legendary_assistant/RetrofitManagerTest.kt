/*
 * Tests RetrofitManager against one MockWebServer shared by the class. Each API call posts its
 * fields form-encoded to its own path. The body observer hands a ret 0 reply's raw JSON to
 * SpecificHandle, sends other codes to HandleException and drops 886, completing in each case.
 * Uploads go as a multipart part named image, and CustomObserver drops 886 but hands every other
 * code to SpecificHandle.
 */
package com.dormenix.game.box.legendary_assistant

import com.dormenix.game.box.legendary_assistant.data.bean.response.BaseResponse
import com.dormenix.game.box.legendary_assistant.net.http.CustomObserver
import com.dormenix.game.box.legendary_assistant.net.http.CustomResponseBodyObserver
import com.dormenix.game.box.legendary_assistant.net.http.RetrofitManager

import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetrofitManagerTest {
    companion object {
        // One server for the class: Constant.RELEASE_URL reads gamebox.url once.
        val server = MockWebServer().apply {
            start()
            // Companion fields are set up with the test class itself, so the property is in place
            // before any @Before init().
            System.setProperty("gamebox.url", url("/").toString())
        }
    }

    /**
     * done is set by onComplete, which follows the reply whether it was passed on, dropped or sent
     * to HandleException.
     */
    private class Recorder : CustomResponseBodyObserver<ResponseBody>() {
        var json: String? = null
        var exception: String? = null
        var done = false
        override fun SpecificHandle(t: String) { json = t }
        override fun HandleException(code: Int, message: String) { exception = "$code $message" }
        override fun onComplete() { done = true }
    }

    private val manager = RetrofitManager.instance

    @Before
    fun init() = manager.init()

    /**
     * The body is queued before the call is made, and then the test waits up to 10 s for
     * onComplete.
     */
    private fun answer(body: String, call: (Recorder) -> Unit) = Recorder().also {
        server.enqueue(MockResponse().setBody(body))
        call(it)
        assertTrue(waitFor(10) { it.done })
    }

    @Test
    fun eachCallPostsItsFieldsToItsPathAndHandsRetZeroOn() {
        val calls = mapOf<String, (Recorder, HashMap<String, Any>) -> Unit>(
            "/cq-tui/Index" to manager::obtainGamesList,
            "/cq-tui/Information" to manager::obtainGameDetail,
            "/cq-tui/PackInfo" to manager::obtainPackageInfo,
            "/sdk-app/GameVersion" to manager::checkUpdateVersion,
            "/sdk-app/Article" to manager::obtainProtocol)
        for ((path, call) in calls) {
            val json = """{"ret":0,"msg":"ok","data":{"path":"$path"}}"""
            assertEquals(json, answer(json) { call(it, hashMapOf("page" to 1, "id" to "7")) }.json)
            val request = server.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("POST $path", "${request.method} ${request.path}")
            // HashMap order is not fixed, so the form fields are compared as a set.
            assertEquals(setOf("page=1", "id=7"), request.body.readUtf8().split("&").toSet())
        }
    }

    @Test
    fun ret886IsDroppedAndOtherCodesReachHandleException() {
        val dropped = answer("""{"ret":886,"msg":"relogin"}""") { manager.obtainGameDetail(it, hashMapOf("id" to 1)) }
        assertNull(dropped.json)
        assertNull(dropped.exception)
        val failed = answer("""{"ret":5,"msg":"no such game"}""") { manager.obtainGameDetail(it, hashMapOf("id" to 2)) }
        assertNull(failed.json)
        assertEquals("5 no such game", failed.exception)
        // Takes both recorded requests off the shared server, so a later takeRequest does not get
        // them.
        repeat(2) { server.takeRequest() }
    }

    @Test
    fun uploadSendsTheFileAsThePartImage() {
        server.enqueue(MockResponse().setBody("{}"))
        val file = File.createTempFile("shot", ".png").apply { writeText("png bytes") }
        // execute runs the call on this thread, and close releases the response.
        manager.uploadSingleFile(server.url("/upload").toString(), file.path, "image/png")!!.execute().close()
        val body = server.takeRequest().body.readUtf8()
        // The part name is image for any file, together with the file's own name and the given
        // MIME type.
        assertTrue(body.contains("name=\"image\"; filename=\"${file.name}\""))
        assertTrue(body.contains("Content-Type: image/png"))
        assertTrue(body.contains("png bytes"))
    }

    @Test
    fun customObserverDropsRet886AndHandsTheRestOn() {
        val handled = mutableListOf<Int>()
        val observer = object : CustomObserver<BaseResponse>() {
            override fun SpecificHandle(t: BaseResponse) { handled += t.ret }
        }
        // onNext is called directly with no Observable: 3 is handed on like 0, unlike the body
        // observer, which sends non-zero codes to HandleException.
        listOf(886, 0, 3).forEach { code -> observer.onNext(BaseResponse().apply { ret = code }) }
        assertEquals(listOf(0, 3), handled)
    }
}
