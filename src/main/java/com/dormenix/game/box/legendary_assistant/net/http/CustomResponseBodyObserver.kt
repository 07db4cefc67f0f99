/*
 * RxJava observer that reads each raw response body as JSON and routes it by its integer ret
 * field: 0 passes the whole text to SpecificHandle, 886 is dropped, and any other code goes to
 * HandleException together with the msg string. Errors are only logged under TAG.
 */
package com.dormenix.game.box.legendary_assistant.net.http

import com.blankj.utilcode.util.LogUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * 封装ResponseBody 不需要进行统一错误处理的地方可以直接使用
 */
abstract class CustomResponseBodyObserver<T : ResponseBody> : Observer<T> {
    val TAG = "ResponseBodyObserver"

    abstract fun SpecificHandle(t: String)

    override fun onError(e: Throwable) {
        LogUtils.eTag(TAG, e.message)
    }

    override fun onComplete() {

    }

    override fun onNext(t: T) {
        // ResponseBody.string() consumes the body, so it is read once and that text is reused.
        val jsonString = t.string()
        val jsonObject = JSONObject(jsonString)
        val code = jsonObject.getInt("ret")
        val message = jsonObject.getString("msg")
        when (code) {
            0 -> {
                SpecificHandle(jsonString)
            }
            886 -> {
            }
            else -> {
                HandleException(code,message)
            }

        }
    }

    abstract fun HandleException(code : Int,message : String)

    override fun onSubscribe(d: Disposable) {

    }

}
