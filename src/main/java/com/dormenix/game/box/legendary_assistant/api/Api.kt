/*
 * Declares Retrofit endpoints, each a form-encoded POST that sends the given map as form fields.
 * Each returns the raw response body as an RxJava Observable, leaving parsing to callers, and the
 * request runs only when it is subscribed. The paths begin with a slash, so Retrofit resolves them
 * against the host of its base URL and drops any path in that URL.
 */
package com.dormenix.game.box.legendary_assistant.api

import androidx.annotation.Keep

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@Keep
interface Api {

    /**
     * 获取游戏详情
     */
    @FormUrlEncoded
    @POST("/cq-tui/Information")
    fun obtainGameDetail(
        @FieldMap params: HashMap<String, Any>
    ): Observable<ResponseBody>


    /**
     * 获取游戏列表
     */
    @FormUrlEncoded
    @POST("/cq-tui/Index")
    fun obtainGamesList(
        @FieldMap params: HashMap<String, Any>
    ): Observable<ResponseBody>

    /**
     * 获取包信息
     */
    @FormUrlEncoded
    @POST("/cq-tui/PackInfo")
    fun obtainPackageInfo(
        @FieldMap params: HashMap<String, Any>
    ): Observable<ResponseBody>

    /**
     * 获取用户隐私协议等信息
     */
    @FormUrlEncoded
    @POST("/sdk-app/Article")
    fun obtainPrivacyProtocol(
        @FieldMap params: HashMap<String, Any>
    ): Observable<ResponseBody>

    /**
     * 检测版本信息
     */
    @FormUrlEncoded
    @POST("/sdk-app/GameVersion")
    fun checkUpdateVersion(
        @FieldMap params: HashMap<String, Any>
    ): Observable<ResponseBody>


}
