/*
 * Base RxJava observer for BaseResponse results: onNext hands each item to SpecificHandle unless
 * its ret is 886, which is dropped. Errors, completion and subscription are all ignored, so
 * subclasses only ever see delivered items.
 */
package com.dormenix.game.box.legendary_assistant.net.http

import android.annotation.SuppressLint

import com.dormenix.game.box.legendary_assistant.data.bean.response.BaseResponse

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 封装ResponseObserver 对某些错误进行统一处理
 */
abstract class CustomObserver<T : BaseResponse> : Observer<T> {
    abstract fun SpecificHandle(t: T)

    @SuppressLint("MissingPermission")
    override fun onError(e: Throwable) {
    }

    override fun onComplete() {

    }

    override fun onNext(t: T) {
        when (t.ret) {
            886 -> {}
            else -> {
                SpecificHandle(t)
            }
        }
    }

    override fun onSubscribe(d: Disposable) {

    }

}
