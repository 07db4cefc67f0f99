/*
 * Singleton that builds the Retrofit client and the Api service, then runs each API call on the io
 * scheduler and delivers results on the Android main thread to a CustomResponseBodyObserver. init
 * must run before any request method; until then apiService is null and those calls do nothing.
 * File upload and download bypass Retrofit and use a new OkHttpClient from getOkHttpClient, with
 * the same timeouts and debug logging. Downloads stream the body to a file and report percent
 * progress through OnDownloadListener.
 */
package com.dormenix.game.box.legendary_assistant.net.http

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.dormenix.game.box.legendary_assistant.api.Api
import com.dormenix.game.box.legendary_assistant.constant.Constant
import com.dormenix.game.box.legendary_assistant.internal.inter.OnDownloadListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit工具类
 */


class RetrofitManager private constructor() {

    //非阻塞单例模式
    companion object {
        //创建静态Api实例
        var apiService: Api? = null

        //创建静态Retrofit实例
        var retrofit: Retrofit? = null

        /**
         * Holder.holder is created once, when the JVM initializes Holder, so instance always
         * returns the same RetrofitManager.
         */
        val instance: RetrofitManager = Holder.holder
    }

    private object Holder {
        val holder = RetrofitManager()
    }


    //初始化OkHttpClient
    private fun getOkHttpClient(): OkHttpClient? {
        // Each call builds a separate client; nothing here caches it.
        val builder = OkHttpClient.Builder()
        //超时设置
        builder.connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
        //限制下正式环境的拦截
        if (AppUtils.isAppDebug()) {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            // In debug builds the connect timeout drops from 30 to 15 seconds, and full request
            // and response bodies are logged.
            builder.connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
        }

        return builder.build()
    }

    fun init() {
        // run applies each call to the same builder and returns build()'s result, its last
        // expression.
        retrofit = Retrofit.Builder().run {
            client(getOkHttpClient())
            baseUrl(Constant.RELEASE_URL)
            addConverterFactory(GsonConverterFactory.create())
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            build()
        }
        // Calling init again replaces both the Retrofit and Api instances for later requests.
        apiService = retrofit?.create(Api::class.java)
    }

    /**
     * 获取展示游戏列表
     * */
    fun obtainGamesList(customObserver: CustomResponseBodyObserver<ResponseBody>,params : HashMap<String,Any>) {
        // The request methods below all follow this pattern and differ only in the Api method
        // called.
        apiService?.obtainGamesList(params)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(customObserver)
    }

    /**
     * 游戏详情数据
     * */
    fun obtainGameDetail(customObserver: CustomResponseBodyObserver<ResponseBody>,params : HashMap<String,Any>) {
        apiService?.obtainGameDetail(params)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(customObserver)
    }

    /**
     * 获取包信息
     * */
    fun obtainPackageInfo(customObserver: CustomResponseBodyObserver<ResponseBody>,params : HashMap<String,Any>) {
        apiService?.obtainPackageInfo(params)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(customObserver)
    }

    /*
    * 版本更新
    * */

    fun checkUpdateVersion(customObserver: CustomResponseBodyObserver<ResponseBody>,params : HashMap<String,Any>) {
        apiService?.checkUpdateVersion(params)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(customObserver)
    }

    /*
    * 隐私协议/关于我们
    * */
    fun obtainProtocol(customObserver: CustomResponseBodyObserver<ResponseBody>, params : HashMap<String,Any>) {
        apiService?.obtainPrivacyProtocol(params)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(customObserver)
    }

    /**
     * 上传单个文件 不使用Retrofit 直接用OkHttp
     * @param url     请求路径
     * @param pathName  本地文件路径名称
     * @param fileType 文件类型 image/png
     */
    fun uploadSingleFile(url: String, pathName: String?, fileType: String): Call? {
        // File(pathName) throws on a null path, so callers must pass a non-null path.
        val file = File(pathName)
        val multipartBody = MultipartBody.Builder().run {
            setType(MultipartBody.FORM)
            // The file goes in one part named image, with the file's own name and the given media
            // type; an unparsable fileType gives a null type.
            addFormDataPart("image", file.name, file.asRequestBody(fileType.toMediaTypeOrNull()))
            build()
        }
        val request = Request.Builder().run {
            url(url)
            post(multipartBody)
            build()
        }
        // The call is only created, not executed; the caller must execute or enqueue it.
        return getOkHttpClient()?.newCall(request)
    }

    /**
     * 下载文件
     * @param url  链接地址
     * @param fileDir  下载路径
     */
    fun downFile(url: String, fileDir:String,fileName : String,listener : OnDownloadListener) {
        val request: Request = Request.Builder().run {
            url(url)
            build()
        }
        // enqueue runs the request on OkHttp's dispatcher threads, so listener callbacks arrive
        // off the main thread.
        getOkHttpClient()?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("错误:" + e.stackTrace)
                listener.onFail()
            }

            override fun onResponse(call: Call, response: Response) {
                // Only a 200 response is read. Any other code is closed and reported as a failure.
                if (response.code == 200) {
                    var ins: InputStream? = null
                    val buf = ByteArray(2048)
                    var len: Int
                    var fos: FileOutputStream? = null
                    try {
                        ins = response.body?.byteStream()
                        // total falls back to 1 when there is no body.
                        val total: Long = response.body?.contentLength() ?: 1
                        var progress = 0
                        // The target is fileDir and fileName joined by a slash; FileOutputStream
                        // creates or truncates it and throws if fileDir does not exist.
                        val file = File("$fileDir/${fileName}")
                        fos = FileOutputStream(file)
                        // apply stores each read count in len, and the loop ends when read returns
                        // -1 at end of stream.
                        while (ins?.read(buf).apply { len = this ?: 0 } != -1) {
                            fos.write(buf, 0, len)
                            progress += len
                            // Percent is bytes so far over total times 100, truncated; for
                            // example, 1024 of 4096 bytes reports 25.
                            listener.onProgress((progress * 1.0f / total * 100).toInt())
                        }
                        fos.flush()
                        // Any exception in the try block, including one thrown by a listener call,
                        // goes to onFail instead.
                        listener.onSuccess()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listener.onFail()
                    } finally {
                        // Each stream is closed in its own try, so a failure closing the input
                        // still lets the output close.
                        try {
                            ins?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        try {
                            fos?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // Closing releases the response's connection, since its body is never read on
                    // this path.
                    response.close()
                    listener.onFail()
                }
            }
        })
    }

}
